// Stand-in for Minecraft's CandleBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class CandleBlock extends Block {}
