// Stand-in for Minecraft's ElytraItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class ElytraItem extends Item {}
