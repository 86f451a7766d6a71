// Stand-in for Minecraft's Style (host, not rebuilt): kept, ignored by the console.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    public ChatFormatting color;
    public HoverEvent hoverEvent;
    public ClickEvent clickEvent;
    public String insertion;

    /**
     * Mutates and returns this; Minecraft's Style is immutable, returning copies.
     */
    public Style m_131140_(ChatFormatting format) {
        color = format;
        return this;
    }

    public Style m_131144_(HoverEvent event) {
        hoverEvent = event;
        return this;
    }

    public Style m_131142_(ClickEvent event) {
        clickEvent = event;
        return this;
    }

    public Style m_131138_(String text) {
        insertion = text;
        return this;
    }
}
