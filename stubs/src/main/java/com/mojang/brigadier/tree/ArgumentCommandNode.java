// Stand-in for Brigadier's ArgumentCommandNode: a node reading a named argument value.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    public final ArgumentType<T> type;
    public final SuggestionProvider<S> suggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
                               CommandNode<S> redirect, SuggestionProvider<S> suggestions) {
        super(name, command, requirement, redirect);
        this.type = type;
        this.suggestions = suggestions;
    }

    @Override
    public boolean parse(String input, int[] pos, Map<String, Object> arguments) {
        T value = type.parse(input, pos);
        // Bad input gives false here; Brigadier's node throws instead.
        if (value == null) return false;
        arguments.put(name, value);
        return true;
    }
}
