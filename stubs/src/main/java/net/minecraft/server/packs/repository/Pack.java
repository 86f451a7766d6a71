// Stand-in for Minecraft's Pack (host, not rebuilt): plain data.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public class Pack {
    public String id = "vanilla";
    public Component title = Component.m_237113_("Default");
    public Component description = Component.m_237113_("The default data for Minecraft");
    public PackSource source = PackSource.BUILT_IN;
    public boolean required;

    public String m_10446_() {
        return id;
    }

    public Component m_10429_() {
        return title;
    }

    public Component m_10442_() {
        return description;
    }

    public PackSource m_10453_() {
        return source;
    }

    public boolean m_10449_() {
        return required;
    }
}
