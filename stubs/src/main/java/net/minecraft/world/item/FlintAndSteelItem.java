// Stand-in for Minecraft's FlintAndSteelItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {}
