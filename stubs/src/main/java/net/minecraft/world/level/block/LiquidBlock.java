// Stand-in for Minecraft's LiquidBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {}
