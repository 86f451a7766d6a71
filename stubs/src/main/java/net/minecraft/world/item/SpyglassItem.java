// Stand-in for Minecraft's SpyglassItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class SpyglassItem extends Item {}
