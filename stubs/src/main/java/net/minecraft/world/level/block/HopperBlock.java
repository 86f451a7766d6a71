// Stand-in for Minecraft's HopperBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class HopperBlock extends Block {}
