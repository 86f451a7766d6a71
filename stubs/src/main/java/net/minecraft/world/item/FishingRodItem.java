// Stand-in for Minecraft's FishingRodItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class FishingRodItem extends Item {}
