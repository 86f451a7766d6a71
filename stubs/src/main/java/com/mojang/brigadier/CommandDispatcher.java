// Stand-in for Brigadier's CommandDispatcher: a small working replacement.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.children.get(node.name);
    }

    /** Stand-in host API: parses the space-separated input and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(root, input, 0, source, arguments, true);
        if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** Stand-in host API: completions for the last (partial) word of the input, sorted by text. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        // Unlike Brigadier, whose method takes ParseResults, this stub takes the raw text and
        // re-parses it up to the last space.
        CommandNode<S> node = start == 0 ? root : walk(root, input.substring(0, start - 1), 0, source, arguments, false);
        String partial = input.substring(start).toLowerCase();
        Set<String> texts = new TreeSet<>();
        for (CommandNode<S> child : node == null ? List.<CommandNode<S>>of() : visibleChildren(node, source)) {
            if (child instanceof LiteralCommandNode) {
                if (child.name.toLowerCase().startsWith(partial)) texts.add(child.name);
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.suggestions != null) {
                try {
                    argument.suggestions.getSuggestions(new CommandContext<>(source, arguments),
                            new SuggestionsBuilder(input, start)).join().getList().forEach(s -> texts.add(s.getText()));
                } catch (CommandSyntaxException e) {
                    // no completions from this argument
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(texts.stream().map(Suggestion::new).toList()));
    }

    /**
     * Parses input from pos against the children of node; returns the node reached at the end of the
     * input (one with a command when needCommand), or null. A matching literal child wins over argument
     * children, which are tried in order.
     */
    private CommandNode<S> walk(CommandNode<S> node, String input, int pos, S source,
                                Map<String, Object> arguments, boolean needCommand) {
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : visibleChildren(node, source)) {
            if (child instanceof LiteralCommandNode && child.parse(input, new int[] {pos}, arguments)) {
                candidates = List.of(child);
                break;
            }
            if (child instanceof ArgumentCommandNode) candidates.add(child);
        }
        for (CommandNode<S> child : candidates) {
            Map<String, Object> childArguments = new HashMap<>(arguments);
            int[] end = {pos};
            if (!child.parse(input, end, childArguments)) continue;
            CommandNode<S> reached = null;
            if (end[0] == input.length()) {
                if (!needCommand || child.command != null) reached = child;
            } else if (input.charAt(end[0]) == ' ') {
                reached = walk(child, input, end[0] + 1, source, childArguments, needCommand);
            }
            if (reached != null) {
                arguments.putAll(childArguments);
                return reached;
            }
        }
        return null;
    }

    /** Children a source may use; a redirecting node offers its target's children. */
    private List<CommandNode<S>> visibleChildren(CommandNode<S> node, S source) {
        CommandNode<S> from = node.redirect != null ? node.redirect : node;
        return from.children.values().stream().filter(child -> child.requirement.test(source)).toList();
    }
}
