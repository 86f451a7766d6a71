// Stand-in for Minecraft's EnchantedBookItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class EnchantedBookItem extends Item {}
