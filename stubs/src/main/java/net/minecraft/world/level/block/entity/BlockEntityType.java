// Stand-in for Minecraft's BlockEntityType (host, not rebuilt): a registry element.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
}
