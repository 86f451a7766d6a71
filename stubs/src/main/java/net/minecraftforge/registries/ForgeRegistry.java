// Stand-in for Forge's ForgeRegistry: a plain working registry (insertion order kept) with tags.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    public final ResourceKey<? extends Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<ResourceKey<V>, V> entries = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<TagKey<V>, Set<V>> tags = new LinkedHashMap<>();

    public ForgeRegistry(ResourceKey<? extends Registry<V>> key) {
        this.key = key;
    }

    /** Stand-in host API: adds an entry. */
    public synchronized V register(ResourceLocation id, V value) {
        byId.put(id, value);
        entries.put(ResourceKey.create(key, id), value);
        ids.put(value, id);
        return value;
    }

    /** Stand-in host API: adds values to a tag. */
    @SafeVarargs
    public final synchronized void addTag(TagKey<V> tag, V... values) {
        Collections.addAll(tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()), values);
    }

    /** Stand-in host API: the value registered under an id. */
    @Nullable
    public V getValue(ResourceLocation id) {
        // An unknown id gives null here even for items and blocks, whereas Forge returns the
        // default value (air) for defaulted registries.
        return byId.get(id);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        // An unregistered value gives null here, whereas Forge returns the default key for
        // defaulted registries such as items and blocks.
        return ids.get(value);
    }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        return Collections.unmodifiableSet(entries.entrySet());
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public ITagManager<V> tags() {
        return new ITagManager<>() {
            @Override
            public Stream<TagKey<V>> getTagNames() {
                return tags.keySet().stream().sorted(Comparator.comparing(tag -> tag.f_203868_().toString()));
            }

            @Override
            public ITag<V> getTag(TagKey<V> tag) {
                Set<V> members = tags.getOrDefault(tag, Collections.emptySet());
                return new ITag<>() {
                    @Override
                    public boolean contains(V value) {
                        return members.contains(value);
                    }

                    @Override
                    public Iterator<V> iterator() {
                        return Collections.unmodifiableSet(members).iterator();
                    }
                };
            }
        };
    }
}
