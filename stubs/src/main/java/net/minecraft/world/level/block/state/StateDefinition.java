// Stand-in for Minecraft's StateDefinition (host, not rebuilt): a block's state properties.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    public Collection<Property<?>> properties = new ArrayList<>();

    /**
     * Mutable and unsorted; Minecraft's is immutable.
     */
    public Collection<Property<?>> m_61092_() {
        return properties;
    }
}
