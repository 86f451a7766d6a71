// Stand-in for Minecraft's BrushItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class BrushItem extends Item {}
