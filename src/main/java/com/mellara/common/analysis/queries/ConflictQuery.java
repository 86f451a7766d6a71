package com.mellara.common.analysis.queries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Pairs of registered enchantments that cannot be combined.
 */
public final class ConflictQuery {

    public record EnchantmentConflict(ResourceLocation enchA, ResourceLocation enchB) {}

    private ConflictQuery() {}

    /**
     * Each unordered incompatible pair once, enchA before enchB by id; with a namespace, only pairs
     * with either side in it.
     */
    public static List<EnchantmentConflict> enchantmentConflicts(String ns) {
        // The entries are copied into a list so they can be sorted by id string, which gives the
        // same pair order on every run.
        List<Map.Entry<ResourceKey<Enchantment>, Enchantment>> entries =
                new ArrayList<>(ForgeRegistries.ENCHANTMENTS.getEntries());
        entries.sort(Comparator.comparing(e -> e.getKey().m_135782_().toString()));
        List<EnchantmentConflict> conflicts = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            ResourceLocation aId = entries.get(i).getKey().m_135782_();
            // j starts after i, so each unordered pair is checked once and no enchantment is ever
            // paired with itself.
            for (int j = i + 1; j < entries.size(); j++) {
                ResourceLocation bId = entries.get(j).getKey().m_135782_();
                // A pair is kept when at least one side is in ns, even if the other side belongs
                // to another namespace.
                if (ns != null && !aId.m_135827_().equals(ns) && !bId.m_135827_().equals(ns)) continue;
                // Only the i-th entry's check against the j-th is made. The reverse direction is
                // not tested.
                if (!entries.get(i).getValue().m_44695_(entries.get(j).getValue())) {
                    conflicts.add(new EnchantmentConflict(aId, bId));
                }
            }
        }
        return conflicts;
    }
}
