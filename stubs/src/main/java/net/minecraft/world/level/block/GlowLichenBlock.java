// Stand-in for Minecraft's GlowLichenBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class GlowLichenBlock extends Block {}
