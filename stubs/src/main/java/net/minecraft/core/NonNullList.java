// Stand-in for Minecraft's NonNullList (host, not rebuilt): a plain list.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Nulls are accepted here; Minecraft's NonNullList rejects them.
 */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;

    @SafeVarargs
    public NonNullList(E... items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    @Override
    public E get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }
}
