// Stand-in for Minecraft's BlockEntity (host, not rebuilt): a typed block entity.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
    public BlockEntityType<?> type;

    public BlockEntity(BlockEntityType<?> type) {
        this.type = type;
    }

    public BlockEntityType<?> m_58903_() {
        return type;
    }
}
