// Stand-in for Minecraft's StairBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class StairBlock extends Block {}
