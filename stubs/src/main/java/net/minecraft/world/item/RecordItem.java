// Stand-in for Minecraft's RecordItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class RecordItem extends Item {}
