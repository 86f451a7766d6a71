// Stand-in for Minecraft's SnowballItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class SnowballItem extends Item {}
