// Stand-in for Minecraft's ComparatorBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class ComparatorBlock extends Block {}
