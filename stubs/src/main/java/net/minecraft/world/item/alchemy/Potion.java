// Stand-in for Minecraft's Potion (host, not rebuilt): a registry entry with no data the mod reads.
package net.minecraft.world.item.alchemy;

public class Potion {
}
