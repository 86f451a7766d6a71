// Stand-in for Minecraft's RepeaterBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class RepeaterBlock extends Block {}
