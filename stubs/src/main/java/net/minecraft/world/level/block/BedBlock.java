// Stand-in for Minecraft's BedBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class BedBlock extends Block {}
