// Stand-in for Minecraft's TippedArrowItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class TippedArrowItem extends Item {}
