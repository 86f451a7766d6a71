// Stand-in for Minecraft's StainedGlassBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class StainedGlassBlock extends Block {}
