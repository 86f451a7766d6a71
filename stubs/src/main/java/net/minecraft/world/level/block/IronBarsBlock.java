// Stand-in for Minecraft's IronBarsBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class IronBarsBlock extends Block {}
