// Stand-in for Minecraft's HangingSignItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class HangingSignItem extends Item {}
