// Stand-in for Minecraft's frozen registry access (host, not rebuilt): a map of registries.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

public class SimpleRegistryAccess implements RegistryAccess {
    private final Map<ResourceKey<?>, MappedRegistry<?>> registries = new LinkedHashMap<>();

    public SimpleRegistryAccess add(MappedRegistry<?> registry) {
        registries.put(registry.key, registry);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<E> registry = (Registry<E>) registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return registry;
    }
}
