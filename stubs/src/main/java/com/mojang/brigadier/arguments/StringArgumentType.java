// Stand-in for Brigadier's StringArgumentType: word, quotable string and greedy string arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, QUOTABLE, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(Kind.WORD);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(Kind.QUOTABLE);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(Kind.GREEDY);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String input, int[] pos) {
        int start = pos[0];
        if (kind == Kind.GREEDY) {
            pos[0] = input.length();
            // Nothing left gives null here; Brigadier's greedyString returns an empty string.
            return start < input.length() ? input.substring(start) : null;
        }
        // Only a double quote opens quoting here; Brigadier also takes a single quote.
        if (kind == Kind.QUOTABLE && start < input.length() && input.charAt(start) == '"') {
            StringBuilder text = new StringBuilder();
            for (int i = start + 1; i < input.length(); i++) {
                char c = input.charAt(i);
                if (c == '"') {
                    pos[0] = i + 1;
                    return text.toString();
                }
                if (c == '\\') {
                    if (++i == input.length() || (input.charAt(i) != '"' && input.charAt(i) != '\\')) return null;
                    c = input.charAt(i);
                }
                text.append(c);
            }
            return null; // no closing quote
        }
        int end = start;
        while (end < input.length() && isWordChar(input.charAt(end))) end++;
        pos[0] = end;
        // An empty word gives null; Brigadier returns an empty string.
        return end > start ? input.substring(start, end) : null;
    }

    private static boolean isWordChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
