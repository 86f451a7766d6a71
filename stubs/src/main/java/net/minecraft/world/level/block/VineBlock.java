// Stand-in for Minecraft's VineBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class VineBlock extends Block {}
