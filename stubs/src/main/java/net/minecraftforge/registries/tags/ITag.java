// Stand-in for Forge's ITag (host, not rebuilt): the members of one tag.
package net.minecraftforge.registries.tags;

public interface ITag<V> extends Iterable<V> {
    boolean contains(V value);
}
