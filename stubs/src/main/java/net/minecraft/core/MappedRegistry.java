// Stand-in for Minecraft's MappedRegistry (host, not rebuilt): ids and values in insertion order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    public final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> values = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> keys = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public T register(ResourceLocation id, T value) {
        ResourceKey<T> k = ResourceKey.create(key, id);
        // A repeated id overwrites here; Minecraft rejects duplicate keys.
        values.put(k, value);
        keys.put(value, k);
        return value;
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        return Collections.unmodifiableMap(values).entrySet();
    }

    @Override
    public Optional<ResourceKey<T>> m_7854_(T value) {
        return Optional.ofNullable(keys.get(value));
    }

    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        T value = values.get(k);
        // Each call makes a new Reference; Minecraft reuses one per key.
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(k, value));
    }
}
