// Stand-in for Minecraft's CrossbowItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class CrossbowItem extends Item {}
