// Stand-in for Brigadier's LiteralCommandNode: a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String name, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(name, command, requirement, redirect);
    }

    @Override
    public boolean parse(String input, int[] pos, Map<String, Object> arguments) {
        int end = pos[0] + name.length();
        // Failure gives false; Brigadier's node throws instead.
        if (!input.startsWith(name, pos[0]) || end < input.length() && input.charAt(end) != ' ') return false;
        pos[0] = end;
        return true;
    }
}
