// Stand-in for Minecraft's DaylightDetectorBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class DaylightDetectorBlock extends Block {}
