// Stand-in for Minecraft's ShulkerBoxBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {}
