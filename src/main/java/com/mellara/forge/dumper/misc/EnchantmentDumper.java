/*
 * Describes every enchantment in the Forge registry as JSON by supplying getEntries,
 * serializeEntry and getCategorizer to AbstractRegistryDumper. getEntries supplies the registry in
 * its iteration order, serializeEntry turns one enchantment into its properties, and the
 * Categorizer maps the f_44672_ value to a category string. The incompatibility lists are computed
 * once across all enchantments on first use and kept in a field that later serializeEntry calls
 * reuse.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.common.categorize.Categorizer;
import com.mellara.forge.dumper.AbstractRegistryDumper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps all registered enchantments with:
 * - Resource location
 * - Display name (localized)
 * - Max level, min level
 * - Category (weapon, armor, tool, etc.)
 * - Rarity
 * - Whether it's a curse
 * - List of incompatible enchantments
 */
public class EnchantmentDumper extends AbstractRegistryDumper<Enchantment> {
    
    /**
     * Returned as is from getKnownCategories, so every call hands out this same array instance.
     */
    private static final String[] CATEGORIES = {
        "weapon",     // damage enchantments
        "armor",      // protection, thorns, etc
        "tool",       // efficiency, fortune, silk touch
        "bow",        // power, flame, infinity
        "crossbow",   // piercing, multishot
        "trident",    // loyalty, riptide, impaling
        "fishing_rod",// luck of the sea, lure
        "misc"        // everything else
    };

    /**
     * Stays null until getIncompatibilityMap first runs, then holds the result for every later
     * call on this instance.
     */
    private Map<ResourceLocation, List<ResourceLocation>> incompatibilityMap;

    @Override
    public String getDatasetId() {
        return "enchantments";
    }
    
    @Override
    public String getDescription() {
        return "All registered enchantments with levels, rarity, and compatible items.";
    }

    @Override
    protected Map<ResourceLocation, Enchantment> getEntries() {
        Map<ResourceLocation, Enchantment> entries = new LinkedHashMap<>();
        // A LinkedHashMap keeps the registry's iteration order; each key is the location taken
        // from the entry's resource key.
        ForgeRegistries.ENCHANTMENTS.getEntries().forEach(entry -> {
            entries.put(entry.getKey().m_135782_(), entry.getValue());
        });
        return entries;
    }
    
    @Override
    protected JsonObject serializeEntry(ResourceLocation id, Enchantment enchantment) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());
        
        try {
            // Display name, without the trailing level numeral
            json.addProperty("display_name", enchantment.m_44700_(1).getString()
                .replaceAll(" [IV]+$", "").trim());
        } catch (Exception e) {
            // If the text cannot be obtained, the ID path is written instead, e.g. "sharp" for
            // "ns:sharp".
            json.addProperty("display_name", id.m_135815_());
        }
        
        // Levels
        json.addProperty("max_level", enchantment.m_6586_());
        json.addProperty("min_level", enchantment.m_44702_());
        
        // Rarity
        json.addProperty("rarity", enchantment.m_44699_().name());
        
        // Curse
        json.addProperty("is_curse", enchantment.m_6589_());
        
        // Tradeable
        json.addProperty("is_tradeable", enchantment.m_6594_());
        
        // Discoverable
        json.addProperty("is_discoverable", enchantment.m_6592_());
        
        // Treasure
        json.addProperty("is_treasure", enchantment.m_6591_());
        
        // Category
        if (enchantment.f_44672_ != null) {
            // category is written only when f_44672_ is set, using the enum constant's name; the
            // categorizer below applies the same null check.
            json.addProperty("category", enchantment.f_44672_.name());
        }

        // Incompatibility list
        List<ResourceLocation> incompat = getIncompatibilityMap().getOrDefault(id, List.of());
        // Enchantments with no conflicts get no incompatible_with key at all, rather than an empty
        // array.
        if (!incompat.isEmpty()) {
            JsonArray incompatible = new JsonArray();
            incompat.forEach(loc -> incompatible.add(loc.toString()));
            json.add("incompatible_with", incompatible);
        }

        // Implementing class
        json.addProperty("enchantment_class", enchantment.getClass().getName());
        
        return json;
    }

    /** Lazily built map: enchantment ID → sorted list of IDs it conflicts with. */
    private Map<ResourceLocation, List<ResourceLocation>> getIncompatibilityMap() {
        if (incompatibilityMap != null) return incompatibilityMap;
        incompatibilityMap = new LinkedHashMap<>();

        ArrayList<Map.Entry<ResourceKey<Enchantment>, Enchantment>> entries =
            new ArrayList<>(ForgeRegistries.ENCHANTMENTS.getEntries());

        // Each unordered pair is checked once, calling m_44695_ on a with b only, so n(n-1)/2
        // checks are made; e.g. 40 enchantments need 780. A false result adds each ID to the
        // other's list.
        for (int i = 0; i < entries.size(); i++) {
            var a = entries.get(i);
            ResourceLocation aId = a.getKey().m_135782_();
            for (int j = i + 1; j < entries.size(); j++) {
                var b = entries.get(j);
                ResourceLocation bId = b.getKey().m_135782_();
                // Each incompatible pair is recorded in both directions
                if (!a.getValue().m_44695_(b.getValue())) {
                    incompatibilityMap.computeIfAbsent(aId, k -> new ArrayList<>()).add(bId);
                    incompatibilityMap.computeIfAbsent(bId, k -> new ArrayList<>()).add(aId);
                }
            }
        }
        // Lists are filled in registry order, so each one is sorted by ID string; the map's key
        // order still follows the order in which conflicts were first found.
        incompatibilityMap.values().forEach(list -> list.sort(
            Comparator.comparing(ResourceLocation::toString)));
        return incompatibilityMap;
    }
    
    @Override
    protected Categorizer<Enchantment> getCategorizer() {
        return new Categorizer<>() {
            @Override
            public String categorize(Enchantment enchantment) {
                // A null f_44672_ maps to "uncategorized"; BREAKABLE maps to misc explicitly, and
                // any constant not listed also falls to misc through default.
                if (enchantment.f_44672_ == null) return "uncategorized";
                return switch (enchantment.f_44672_) {
                    case WEAPON         -> "weapon";
                    case BREAKABLE      -> "misc";
                    case ARMOR          -> "armor";
                    case ARMOR_HEAD     -> "armor";
                    case ARMOR_CHEST    -> "armor";
                    case ARMOR_LEGS     -> "armor";
                    case ARMOR_FEET     -> "armor";
                    case WEARABLE       -> "armor";
                    case DIGGER         -> "tool";
                    case BOW            -> "bow";
                    case CROSSBOW       -> "crossbow";
                    case TRIDENT        -> "trident";
                    case FISHING_ROD    -> "fishing_rod";
                    default             -> "misc";
                };
            }
            @Override
            public String[] getKnownCategories() {
                return CATEGORIES;
            }
        };
    }
}
