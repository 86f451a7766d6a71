// Stand-in for Minecraft's BannerItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class BannerItem extends Item {}
