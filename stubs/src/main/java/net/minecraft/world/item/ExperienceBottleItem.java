// Stand-in for Minecraft's ExperienceBottleItem (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.item;

public class ExperienceBottleItem extends Item {}
