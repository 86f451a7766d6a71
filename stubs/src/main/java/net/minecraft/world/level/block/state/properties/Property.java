// Stand-in for Minecraft's Property (host, not rebuilt): a named set of possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public abstract class Property<T> {
    public String name;
    public Collection<T> values;

    protected Property(String name, Collection<T> values) {
        this.name = name;
        this.values = values;
    }

    public Collection<T> m_6908_() {
        return values;
    }

    public String m_61708_() {
        return name;
    }

    /** A property over a fixed list of values. */
    public static <T> Property<T> of(String name, List<T> values) {
        return new Property<>(name, values) {
        };
    }
}
