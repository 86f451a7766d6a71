// Stand-in for Minecraft's ArmorItem (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    public EquipmentSlot slot = EquipmentSlot.CHEST;
    public int defense = 0;
    public float toughness = 0;
    public ArmorMaterial material;

    public EquipmentSlot m_40402_() {
        return slot;
    }

    public int m_40404_() {
        return defense;
    }

    public float m_40405_() {
        return toughness;
    }

    public ArmorMaterial m_40401_() {
        return material;
    }
}
