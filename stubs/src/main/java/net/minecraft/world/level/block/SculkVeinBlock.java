// Stand-in for Minecraft's SculkVeinBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class SculkVeinBlock extends Block {}
