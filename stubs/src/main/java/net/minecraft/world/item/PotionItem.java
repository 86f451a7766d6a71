// Stand-in for Minecraft's PotionItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class PotionItem extends Item {}
