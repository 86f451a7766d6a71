// Stand-in for Minecraft's DispenserBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class DispenserBlock extends Block {}
