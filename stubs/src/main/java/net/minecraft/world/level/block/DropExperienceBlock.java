// Stand-in for Minecraft's DropExperienceBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class DropExperienceBlock extends Block {}
