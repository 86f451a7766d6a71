// Stand-in for Minecraft's PistonBaseBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;

public class PistonBaseBlock extends Block {}
