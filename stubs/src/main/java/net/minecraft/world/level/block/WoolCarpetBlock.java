// Stand-in for Minecraft's WoolCarpetBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class WoolCarpetBlock extends Block {}
