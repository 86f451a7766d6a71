// Stand-in for Minecraft's StainedGlassPaneBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class StainedGlassPaneBlock extends Block {}
