// Stand-in for Minecraft's DiggerItem (host, not rebuilt): a tiered item, tested with instanceof.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {}
