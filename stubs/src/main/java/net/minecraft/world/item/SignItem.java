// Stand-in for Minecraft's SignItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class SignItem extends Item {}
