// Stand-in for Minecraft's DyeItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class DyeItem extends Item {}
