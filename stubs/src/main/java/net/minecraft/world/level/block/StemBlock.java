// Stand-in for Minecraft's StemBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class StemBlock extends Block {}
