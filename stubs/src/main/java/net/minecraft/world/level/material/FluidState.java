// Stand-in for Minecraft's FluidState (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    public boolean source = true;
    public BlockState blockState;

    public BlockState m_76188_() {
        return blockState;
    }
}
