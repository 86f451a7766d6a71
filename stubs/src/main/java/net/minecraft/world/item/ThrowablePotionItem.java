// Stand-in for Minecraft's ThrowablePotionItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class ThrowablePotionItem extends Item {}
