// Stand-in for Minecraft's BushBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class BushBlock extends Block {}
