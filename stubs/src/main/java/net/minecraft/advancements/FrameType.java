// Stand-in for Minecraft's FrameType (host, not rebuilt).
package net.minecraft.advancements;

import java.util.Locale;

public enum FrameType {
    TASK, CHALLENGE, GOAL;

    public String m_15548_() {
        return name().toLowerCase(Locale.ROOT);
    }
}
