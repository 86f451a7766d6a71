// Stand-in for Minecraft's LanternBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class LanternBlock extends Block {}
