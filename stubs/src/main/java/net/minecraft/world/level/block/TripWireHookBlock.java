// Stand-in for Minecraft's TripWireHookBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class TripWireHookBlock extends Block {}
