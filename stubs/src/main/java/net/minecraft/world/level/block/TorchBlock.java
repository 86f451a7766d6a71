// Stand-in for Minecraft's TorchBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class TorchBlock extends Block {}
