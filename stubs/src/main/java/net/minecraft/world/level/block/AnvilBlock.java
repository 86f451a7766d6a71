// Stand-in for Minecraft's AnvilBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class AnvilBlock extends Block {}
