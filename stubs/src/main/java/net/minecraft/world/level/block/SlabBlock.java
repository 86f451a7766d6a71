// Stand-in for Minecraft's SlabBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class SlabBlock extends Block {}
