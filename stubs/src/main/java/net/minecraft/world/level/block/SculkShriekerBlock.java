// Stand-in for Minecraft's SculkShriekerBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class SculkShriekerBlock extends Block {}
