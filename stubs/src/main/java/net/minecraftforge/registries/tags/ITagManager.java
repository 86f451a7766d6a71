// Stand-in for Forge's ITagManager (host, not rebuilt): the tags of one registry.
package net.minecraftforge.registries.tags;

import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface ITagManager<V> {
    Stream<TagKey<V>> getTagNames();

    ITag<V> getTag(TagKey<V> key);
}
