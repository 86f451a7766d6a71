// Stand-in for Minecraft's FurnaceBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class FurnaceBlock extends Block {}
