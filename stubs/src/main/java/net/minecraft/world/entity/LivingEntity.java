// Stand-in for Minecraft's LivingEntity (host, not rebuilt): only a type bound.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
}
