// Stand-in for Brigadier's ArgumentType: reads one argument value from the command line.
package com.mojang.brigadier.arguments;

/**
 * Unlike Brigadier, which reads from a StringReader and throws CommandSyntaxException, this stub
 * returns null.
 */
public interface ArgumentType<T> {
    /** Reads a value starting at pos[0] and moves pos[0] past it; null when the input does not fit. */
    T parse(String input, int[] pos);
}
