// Stand-in for Minecraft's FireworkRocketItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class FireworkRocketItem extends Item {}
