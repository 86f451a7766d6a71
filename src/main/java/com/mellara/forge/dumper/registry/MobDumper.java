/*
 * Chooses which entity types from the Forge registry count as mobs and writes each one as a JSON
 * object for the "mobs" dataset. getEntries keeps every type whose MobCategory is not MISC. It
 * also keeps MISC types that have a spawn egg. serializeEntry writes fixed fields and then
 * optional sections, each guarded so that one failure only drops its own keys. Tags are found by
 * scanning every tag of the registry and testing membership. The nested MobCategorizer assigns a
 * label through ordered checks: boss first, then neutral, then MobCategory.
 */
package com.mellara.forge.dumper.registry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.common.categorize.Categorizer;
import com.mellara.forge.dumper.AbstractRegistryDumper;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps all registered mob entity types from the Forge ForgeRegistries.ENTITY_TYPES registry,
 * filtering to only include mobs (excluding projectiles, vehicles, decorations, etc.).
 *
 * Mob detection: entity category is not MISC.
 * Categorization: based on MobCategory (monster, creature, water_creature, ambient)
 * plus special cases (bosses, neutral monsters).
 */
public class MobDumper extends AbstractRegistryDumper<EntityType<?>> {

    /**
     * getKnownCategories returns this same array instance on every call.
     */
    private static final String[] MOB_CATEGORIES = {
            "peaceful", "neutral", "hostile", "boss"
    };

    /**
     * One stateless instance serves every entity type.
     */
    private final Categorizer<EntityType<?>> categorizer = new MobCategorizer();

    @Override
    public String getDatasetId() {
        return "mobs";
    }

    @Override
    public String getDescription() {
        return "All mob entity types (vanilla + modded), excluding non-mob entities " +
                "like projectiles, vehicles, and decorations. " +
                "Categories: peaceful, neutral, hostile, boss, uncategorized.";
    }

    @Override
    protected Map<ResourceLocation, EntityType<?>> getEntries() {
        Map<ResourceLocation, EntityType<?>> entries = new LinkedHashMap<>();
        for (var entry : ForgeRegistries.ENTITY_TYPES.getEntries()) {
            EntityType<?> type = entry.getValue();
            MobCategory cat = type.m_20674_();
            // Include entities that are not MISC category (that excludes projectiles, boats, etc.),
            // and the MISC mobs that have a spawn egg (villagers, iron and snow golems)
            if (cat == MobCategory.MISC && SpawnEggItem.m_43213_(type) == null) continue;
            entries.put(entry.getKey().m_135782_(), type);
        }
        return entries;
    }

    @Override
    protected JsonObject serializeEntry(ResourceLocation id, EntityType<?> entityType) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());

        // Display name
        try {
            // If the name lookup throws, the id path is written instead.
            json.addProperty("display_name", entityType.m_20676_().getString());
        } catch (Exception e) {
            json.addProperty("display_name", id.m_135815_());
        }

        // Mob category
        json.addProperty("mob_category", entityType.m_20674_().name());

        // Additional properties
        json.addProperty("is_summonable", entityType.m_20654_());
        json.addProperty("fireproof", entityType.m_20672_());
        json.addProperty("can_serialize", entityType.m_20584_());

        // Size
        try {
            // If reading the height throws, the width already written stays and height is absent.
            json.addProperty("width", entityType.m_20678_());
            json.addProperty("height", entityType.m_20679_());
        } catch (Exception ignored) {
        }

        // Spawn egg item
        ResourceLocation spawnEggId = null;
        try {
            // spawn_egg is omitted both when no egg exists and when the egg item has no registry
            // key.
            SpawnEggItem egg = SpawnEggItem.m_43213_(entityType);
            if (egg != null) {
                spawnEggId = ForgeRegistries.ITEMS.getKey(egg);
            }
        } catch (Exception ignored) {
        }
        if (spawnEggId != null) {
            json.addProperty("spawn_egg", spawnEggId.toString());
        }

        // Default loot table
        try {
            // The loot table key is omitted if reading it throws.
            json.addProperty("default_loot_table", entityType.m_20677_().toString());
        } catch (Exception ignored) {
        }

        // Entity class
        json.addProperty("entity_class", entityType.getClass().getName());

        // Tags
        JsonArray tags = new JsonArray();
        try {
            // tags() may return null, and then the entity gets no tags. Otherwise every tag name
            // is checked for membership, so the cost grows with the number of tags in the
            // registry.
            var tagManager = ForgeRegistries.ENTITY_TYPES.tags();
            if (tagManager != null) {
                tagManager.getTagNames().forEach(tagKey -> {
                    var tag = tagManager.getTag(tagKey);
                    if (tag.contains(entityType)) {
                        tags.add(tagKey.f_203868_().toString());
                    }
                });
            }
        } catch (Exception ignored) {
        }
        // As with items, an entity with no tags gets no "tags" key at all.
        if (tags.size() > 0) {
            json.add("tags", tags);
        }

        return json;
    }

    @Override
    protected Categorizer<EntityType<?>> getCategorizer() {
        return categorizer;
    }

    /**
     * Mob categorizer that produces: peaceful, neutral, hostile, boss, uncategorized.
     *
     * Logic:
     * 1. Check BOSS_IDS or name contains "boss" / ends with "_king" / "_queen" / "_lord" -> "boss"
     * 2. Check NEUTRAL_IDS / NEUTRAL_MONSTERS -> "neutral"
     * 3. Use MobCategory:
     *    MONSTER       -> "hostile"
     *    CREATURE / WATER_CREATURE / WATER_AMBIENT / UNDERGROUND_WATER_CREATURE / AXOLOTLS / AMBIENT -> "peaceful"
     *    anything else -> "uncategorized"
     */
    private static class MobCategorizer implements Categorizer<EntityType<?>> {

        /**
         * These sets hold full namespaced ids, so modded mobs can only reach "boss" through the
         * path checks below.
         */
        private static final java.util.Set<String> BOSS_IDS = java.util.Set.of(
                "minecraft:ender_dragon", "minecraft:wither",
                "minecraft:elder_guardian", "minecraft:warden"
        );

        private static final java.util.Set<String> NEUTRAL_IDS = java.util.Set.of(
                "minecraft:wolf", "minecraft:bee", "minecraft:polar_bear",
                "minecraft:llama", "minecraft:trader_llama", "minecraft:panda",
                "minecraft:iron_golem", "minecraft:dolphin", "minecraft:goat"
        );

        private static final java.util.Set<String> NEUTRAL_MONSTERS = java.util.Set.of(
                "minecraft:enderman", "minecraft:zombified_piglin", "minecraft:spider",
                "minecraft:cave_spider", "minecraft:piglin"
        );

        @Override
        public String categorize(EntityType<?> entityType) {
            // An unregistered type gets "", which matches no set and skips the path check, so only
            // its MobCategory decides.
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
            String idStr = id != null ? id.toString() : "";

            // 1. Boss check
            if (BOSS_IDS.contains(idStr)) return "boss";
            if (id != null) {
                // Only the path is tested, not the namespace. For example, "slime_king",
                // "ice_lord" and "miniboss_bat" all return boss.
                String path = id.m_135815_().toLowerCase();
                if (path.contains("boss") || path.endsWith("_king") ||
                        path.endsWith("_queen") || path.endsWith("_lord")) {
                    return "boss";
                }
            }

            // 2. Neutral check
            if (NEUTRAL_IDS.contains(idStr) || NEUTRAL_MONSTERS.contains(idStr)) {
                // Listed ids win over MobCategory, so minecraft:enderman is neutral even though
                // the switch below would make a MONSTER hostile.
                return "neutral";
            }

            // 3. MobCategory-based
            MobCategory cat = entityType.m_20674_();
            // Types not listed in any set fall through to this switch. A kept MISC type, i.e. one
            // with a spawn egg, ends as "uncategorized" unless a set names it, as NEUTRAL_IDS does
            // for minecraft:iron_golem.
            return switch (cat) {
                case MONSTER -> "hostile";
                case CREATURE, WATER_CREATURE, WATER_AMBIENT, UNDERGROUND_WATER_CREATURE, AXOLOTLS, AMBIENT -> "peaceful";
                default -> "uncategorized";
            };
        }

        @Override
        public String[] getKnownCategories() {
            return MOB_CATEGORIES;
        }
    }
}
