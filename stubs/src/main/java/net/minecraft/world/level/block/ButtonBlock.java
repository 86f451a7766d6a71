// Stand-in for Minecraft's ButtonBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class ButtonBlock extends Block {}
