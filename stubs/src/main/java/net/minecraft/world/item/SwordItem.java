// Stand-in for Minecraft's SwordItem (host, not rebuilt): a tiered item, tested with instanceof.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {}
