// Stand-in for Minecraft's ShearsItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class ShearsItem extends Item {}
