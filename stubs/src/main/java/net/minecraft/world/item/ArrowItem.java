// Stand-in for Minecraft's ArrowItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class ArrowItem extends Item {}
