// Stand-in for Minecraft's WeightedRandomList (host, not rebuilt): a plain list.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;

public class WeightedRandomList<E> {
    public List<E> items = new ArrayList<>();

    public boolean m_146337_() {
        return items.isEmpty();
    }

    public List<E> m_146338_() {
        return items;
    }
}
