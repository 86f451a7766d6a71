// Stand-in for Minecraft's BeaconBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class BeaconBlock extends Block {}
