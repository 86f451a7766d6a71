// Stand-in for Minecraft's BarrelBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class BarrelBlock extends Block {}
