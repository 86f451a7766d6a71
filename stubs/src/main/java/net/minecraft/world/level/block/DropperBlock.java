// Stand-in for Minecraft's DropperBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class DropperBlock extends Block {}
