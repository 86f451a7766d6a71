// Stand-in for Minecraft's LingeringPotionItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class LingeringPotionItem extends Item {}
