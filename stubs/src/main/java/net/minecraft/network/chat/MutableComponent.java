// Stand-in for Minecraft's MutableComponent (host, not rebuilt): text, style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    public String text;
    public Style style = new Style();
    public List<Component> siblings = new ArrayList<>();

    public MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131140_(format);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    @Override
    public String toString() {
        // Gives the plain text only; Minecraft's MutableComponent toString also lists the style
        // and siblings.
        return getString();
    }
}
