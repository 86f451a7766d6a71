// Stand-in for Minecraft's Block (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block {
    public String name = "";
    public BlockState defaultState;
    public float destroyTime = 0;
    public float explosionResistance = 0;
    public StateDefinition<Block, BlockState> stateDefinition;

    /**
     * Gives literal text of name here; Minecraft returns a translatable component from the
     * description id.
     */
    public MutableComponent m_49954_() {
        return Component.m_237113_(name);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public float m_155943_() {
        return destroyTime;
    }

    public float m_7325_() {
        return explosionResistance;
    }

    public StateDefinition<Block, BlockState> m_49965_() {
        return stateDefinition;
    }
}
