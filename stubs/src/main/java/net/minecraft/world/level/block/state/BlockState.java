// Stand-in for Minecraft's BlockState (host, not rebuilt): plain data.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    public Block block;
    public boolean requiresCorrectToolForDrops;
    public boolean blocksMotion = true;
    public int lightEmission;
    public boolean air;

    /**
     * Leaves block null, so m_60734_ returns null, which Minecraft's block states never do.
     */
    public BlockState() {
    }

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean m_60834_() {
        return requiresCorrectToolForDrops;
    }

    public boolean m_280555_() {
        return blocksMotion;
    }

    public int m_60791_() {
        return lightEmission;
    }

    public boolean m_60795_() {
        return air;
    }

    public Block m_60734_() {
        return block;
    }
}
