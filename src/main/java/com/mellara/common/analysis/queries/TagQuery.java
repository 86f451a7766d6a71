package com.mellara.common.analysis.queries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Tags of one registered item, block or entity type.
 */
public final class TagQuery {
    private TagQuery() {}

    /** Sorted tag ids of the entry; empty for an unknown type or an unregistered id. */
    public static List<ResourceLocation> tagsFor(ResourceLocation id, String registryType) {
        // A null registryType throws NullPointerException. Any other unknown string gives an empty
        // list.
        return switch (registryType) {
            case "items" -> tagsOf(ForgeRegistries.ITEMS, id);
            case "blocks" -> tagsOf(ForgeRegistries.BLOCKS, id);
            case "entities" -> tagsOf(ForgeRegistries.ENTITY_TYPES, id);
            default -> List.of();
        };
    }

    private static <V> List<ResourceLocation> tagsOf(IForgeRegistry<V> registry, ResourceLocation id) {
        // This scans all entries for a matching id. No match leaves value null.
        V value = registry.getEntries().stream()
                .filter(e -> e.getKey().m_135782_().equals(id))
                .map(e -> e.getValue()).findFirst().orElse(null);
        var tagManager = registry.tags();
        List<ResourceLocation> tags = new ArrayList<>();
        // An unregistered id and a registry without tags both give an empty, mutable list.
        if (value == null || tagManager == null) return tags;
        // Every tag of the registry is tested, so the cost grows with the number of tags, not with
        // the entry's own tags.
        tagManager.getTagNames().forEach(tagKey -> {
            var tag = tagManager.getTag(tagKey);
            // A tag name whose tag comes back null is skipped.
            if (tag != null && tag.contains(value)) {
                tags.add(tagKey.f_203868_());
            }
        });
        tags.sort(Comparator.comparing(ResourceLocation::toString));
        return tags;
    }
}
