// Stand-in for Minecraft's Fluid (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraftforge.fluids.FluidType;

public class Fluid {
    public FluidState defaultState = new FluidState();
    public Item bucket;
    public FluidType fluidType = new FluidType();

    public boolean m_7444_(FluidState state) {
        return state.source;
    }

    public FluidState m_76145_() {
        return defaultState;
    }

    public Item m_6859_() {
        return bucket;
    }

    public FluidType getFluidType() {
        return fluidType;
    }
}
