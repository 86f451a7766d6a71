// Stand-in for Minecraft's AbstractFurnaceBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class AbstractFurnaceBlock extends Block {}
