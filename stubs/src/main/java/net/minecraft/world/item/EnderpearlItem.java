// Stand-in for Minecraft's EnderpearlItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class EnderpearlItem extends Item {}
