// Stand-in for Minecraft's BoatItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class BoatItem extends Item {}
