// Stand-in for Minecraft's BucketItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class BucketItem extends Item {}
