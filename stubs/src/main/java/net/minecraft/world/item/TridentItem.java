// Stand-in for Minecraft's TridentItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class TridentItem extends Item {}
