// Stand-in for Minecraft's CropBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class CropBlock extends Block {}
