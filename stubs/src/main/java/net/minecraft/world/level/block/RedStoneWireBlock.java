// Stand-in for Minecraft's RedStoneWireBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class RedStoneWireBlock extends Block {}
