// Stand-in for Minecraft's MinecartItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class MinecartItem extends Item {}
