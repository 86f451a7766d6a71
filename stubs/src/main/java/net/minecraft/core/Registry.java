// Stand-in for Minecraft's Registry (host, not rebuilt): the lookups the mod uses.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();

    Optional<ResourceKey<T>> m_7854_(T value);

    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
}
