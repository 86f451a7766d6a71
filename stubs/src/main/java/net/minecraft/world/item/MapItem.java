// Stand-in for Minecraft's MapItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class MapItem extends Item {}
