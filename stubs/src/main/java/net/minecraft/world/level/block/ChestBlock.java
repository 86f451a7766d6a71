// Stand-in for Minecraft's ChestBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {}
