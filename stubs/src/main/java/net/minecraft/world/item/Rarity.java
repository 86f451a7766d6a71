// Stand-in for Minecraft's Rarity (host, not rebuilt).
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
