// Stand-in for Minecraft's EggItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class EggItem extends Item {}
