// Stand-in for Minecraft's LeverBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class LeverBlock extends Block {}
