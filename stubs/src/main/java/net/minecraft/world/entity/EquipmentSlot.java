// Stand-in for Minecraft's EquipmentSlot (host, not rebuilt).
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;

    public String m_20751_() {
        return name().toLowerCase(Locale.ROOT);
    }
}
