// Stand-in for Minecraft's BrewingStandBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class BrewingStandBlock extends Block {}
