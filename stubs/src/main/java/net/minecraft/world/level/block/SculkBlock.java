// Stand-in for Minecraft's SculkBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class SculkBlock extends DropExperienceBlock {}
