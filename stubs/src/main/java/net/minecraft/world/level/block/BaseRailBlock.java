// Stand-in for Minecraft's BaseRailBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class BaseRailBlock extends Block {}
