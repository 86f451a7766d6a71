// Stand-in for Forge's IForgeRegistry (host, not rebuilt): ids, values and tags of one registry.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

public interface IForgeRegistry<V> {
    @Nullable
    ResourceLocation getKey(V value);

    Set<Map.Entry<ResourceKey<V>, V>> getEntries();

    Set<ResourceLocation> getKeys();

    @Nullable
    ITagManager<V> tags();
}
