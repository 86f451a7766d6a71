package com.mellara.common.analysis.queries;

import com.mellara.common.analysis.GameDataIndex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Entities the index has no spawn egg for. A null namespace means all namespaces.
 */
public final class OrphanQuery {
    private OrphanQuery() {}

    /** Summonable entity types with no spawn egg in the index, sorted by id. */
    public static List<ResourceLocation> entitiesWithoutSpawnEggs(GameDataIndex index, String ns) {
        // Matching is by exact id, so an entity is an orphan unless the index holds that very id.
        Set<ResourceLocation> withEggs = index.getEntitiesWithSpawnEggs();
        List<ResourceLocation> orphans = new ArrayList<>();
        for (var entry : ForgeRegistries.ENTITY_TYPES.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            // All three tests must pass: the namespace (any namespace when ns is null), the type's
            // own flag, and no egg in the index.
            if ((ns == null || id.m_135827_().equals(ns)) && entry.getValue().m_20654_() && !withEggs.contains(id)) {
                orphans.add(id);
            }
        }
        // Sorting by the id string gives a stable listing whatever the registry's iteration order.
        orphans.sort(Comparator.comparing(ResourceLocation::toString));
        return orphans;
    }
}
