// Stand-in for Minecraft's BlockItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class BlockItem extends Item {}
