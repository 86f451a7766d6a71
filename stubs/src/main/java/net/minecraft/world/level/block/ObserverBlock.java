// Stand-in for Minecraft's ObserverBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class ObserverBlock extends Block {}
