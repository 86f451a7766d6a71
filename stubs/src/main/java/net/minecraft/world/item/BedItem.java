// Stand-in for Minecraft's BedItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class BedItem extends Item {}
