// Stand-in for Minecraft's GlassBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class GlassBlock extends Block {}
