// Stand-in for Minecraft's MilkBucketItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class MilkBucketItem extends Item {}
