// Stand-in for Minecraft's SculkSensorBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class SculkSensorBlock extends Block {}
