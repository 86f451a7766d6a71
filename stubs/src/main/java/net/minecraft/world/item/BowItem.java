// Stand-in for Minecraft's BowItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class BowItem extends Item {}
