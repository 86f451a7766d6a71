// Stand-in for Minecraft's Entity (host, not rebuilt): type and position.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public class Entity {
    public EntityType<?> type;
    public BlockPos blockPosition;

    public EntityType<?> m_6095_() {
        return type;
    }

    public BlockPos m_20183_() {
        return blockPosition;
    }
}
