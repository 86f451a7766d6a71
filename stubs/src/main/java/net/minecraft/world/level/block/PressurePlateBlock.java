// Stand-in for Minecraft's PressurePlateBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class PressurePlateBlock extends Block {}
