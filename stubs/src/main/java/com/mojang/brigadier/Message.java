// Stand-in for Brigadier's Message: text that can be shown to a command source.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
