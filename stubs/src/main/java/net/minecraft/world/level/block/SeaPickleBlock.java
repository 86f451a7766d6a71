// Stand-in for Minecraft's SeaPickleBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class SeaPickleBlock extends Block {}
