// Stand-in for Minecraft's SaplingBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class SaplingBlock extends Block {}
