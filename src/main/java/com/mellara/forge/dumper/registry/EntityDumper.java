/*
 * Turns every entity type in the Forge entity type registry into one JSON object each, and maps
 * each type to a category string. getEntries copies the registry into an insertion-ordered map.
 * serializeEntry builds one object and guards most sections with their own try block, so a failure
 * drops only that section's keys. getCategorizer returns the single EntityCategorizer held in a
 * field, which works from the type's MobCategory and splits MISC types further by substring checks
 * on a name string. Default attributes and tags are found by scanning every registered attribute
 * and every tag name for each entity type.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps all registered entity types (vanilla + modded).
 * <p>
 * Includes default attributes, loot tables, tracking range, mob category and tags.
 */
public class EntityDumper extends AbstractRegistryDumper<EntityType<?>> {

    /**
     * Returned as-is by getKnownCategories, while EntityCategorizer returns its own string
     * literals, so a rename must be made in both places.
     */
    private static final String[] ENTITY_CATEGORIES = {
            "hostile", "passive", "neutral", "water", "ambient",
            "projectile", "vehicle", "decoration", "misc"
    };

    private final Categorizer<EntityType<?>> categorizer = new EntityCategorizer();

    @Override
    public String getDatasetId() {
        return "registries/entities";
    }

    @Override
    public String getDescription() {
        return "All registered entity types with default attributes, loot tables, "
                + "and tracking info (vanilla + modded). "
                + "Categories: hostile, passive, neutral, water, ambient, projectile, "
                + "vehicle, decoration, misc, uncategorized.";
    }

    @Override
    protected Map<ResourceLocation, EntityType<?>> getEntries() {
        // A LinkedHashMap keeps the registry's iteration order in the output.
        Map<ResourceLocation, EntityType<?>> entries = new LinkedHashMap<>();
        for (var entry : ForgeRegistries.ENTITY_TYPES.getEntries()) {
            entries.put(entry.getKey().m_135782_(), entry.getValue());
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
            // Falls back to the path value when the name lookup throws, so display_name is written
            // on both paths.
            json.addProperty("display_name", entityType.m_20676_().getString());
        } catch (Exception e) {
            json.addProperty("display_name", id.m_135815_());
        }

        // Mob category (MONSTER, CREATURE, AMBIENT, WATER_CREATURE, etc.)
        json.addProperty("mob_category", entityType.m_20674_().name());

        // Is summonable
        json.addProperty("is_summonable", entityType.m_20654_());

        // Fireproof
        json.addProperty("fireproof", entityType.m_20672_());

        // Can serialize
        json.addProperty("can_serialize", entityType.m_20584_());

        // Dimensions
        try {
            // Width and height share one try block: if height throws after width is written, the
            // object keeps width alone; if width throws, neither is written.
            json.addProperty("width", entityType.m_20678_());
            json.addProperty("height", entityType.m_20679_());
        } catch (Exception e) {
            // Some entities may throw
        }

        // Default loot table
        try {
            // A null result and an exception both leave default_loot_table out of the object.
            ResourceLocation lootTable = entityType.m_20677_();
            if (lootTable != null) {
                json.addProperty("default_loot_table", lootTable.toString());
            }
        } catch (Exception e) {
            // Some entities have no loot table
        }

        // Tracking range
        try {
            // Same shared try as the dimensions, so client_tracking_range can be present without
            // update_interval.
            json.addProperty("client_tracking_range", entityType.m_20681_());
            json.addProperty("update_interval", entityType.m_20682_());
        } catch (Exception e) {
            // Some entities may not have tracking
        }

        // Default attributes
        try {
            // The guard runs before the cast below, which is unchecked at runtime because of
            // erasure, so types without default attributes never reach the supplier lookup.
            if (DefaultAttributes.m_22301_(entityType)) {
                AttributeSupplier supplier = DefaultAttributes.m_22297_((EntityType<? extends LivingEntity>) entityType);
                JsonObject attrs = new JsonObject();
                // Every registered attribute is tested against the supplier, so the work grows as
                // attribute count times entity type count, and output order follows the attribute
                // registry's order.
                for (var attrEntry : ForgeRegistries.ATTRIBUTES.getEntries()) {
                    Attribute attr = attrEntry.getValue();
                    // The per-attribute try skips only the attribute that fails and keeps the
                    // rest; the outer try drops the whole section only if the guard or the
                    // supplier lookup throws.
                    try {
                        if (supplier.m_22258_(attr)) {
                            double val = supplier.m_22253_(attr);
                            ResourceLocation attrId = attrEntry.getKey().m_135782_();
                            attrs.addProperty(attrId.toString(), val);
                        }
                    } catch (Exception ignored) {
                        // Skip attributes that fail to resolve
                    }
                }
                // default_attributes is left out rather than written empty when no attribute
                // matched.
                if (attrs.size() > 0) {
                    json.add("default_attributes", attrs);
                }
            }
        } catch (Exception e) {
            // DefaultAttributes access may fail for some modded entities
        }

        // Tags
        try {
            // If the registry returns no tag manager, the tags key is simply not written.
            var tagManager = ForgeRegistries.ENTITY_TYPES.tags();
            if (tagManager != null) {
                JsonArray tags = new JsonArray();
                // Each tag name is looked up and checked for membership, so each entity costs one
                // pass over all entity type tags; a name for which getTag gives null is skipped.
                tagManager.getTagNames().forEach(tagKey -> {
                    var tag = tagManager.getTag(tagKey);
                    if (tag != null && tag.contains(entityType)) {
                        // Tags are added in the order the tag names are iterated, as the string of
                        // tagKey.f_203868_().
                        tags.add(tagKey.f_203868_().toString());
                    }
                });
                // As with attributes, tags is left out when the entity belongs to no tag.
                if (tags.size() > 0) {
                    json.add("tags", tags);
                }
            }
        } catch (Exception e) {
            // Tag access might not be ready
        }

        // Entity class
        json.addProperty("entity_class", entityType.getClass().getName());

        return json;
    }

    @Override
    protected Categorizer<EntityType<?>> getCategorizer() {
        return categorizer;
    }

    /**
     * Has no state, so the single instance in the field serves every entity type.
     */
    private static class EntityCategorizer implements Categorizer<EntityType<?>> {
        @Override
        public String categorize(EntityType<?> entityType) {
            MobCategory cat = entityType.m_20674_();
            return switch (cat) {
                case MONSTER -> "hostile";
                case CREATURE -> "passive";
                // All four water-related MobCategory constants map to the one water category.
                case WATER_CREATURE, WATER_AMBIENT, UNDERGROUND_WATER_CREATURE, AXOLOTLS -> "water";
                case AMBIENT -> "ambient";
                case MISC -> {
                    // Only MISC types read this name. The checks run in order and the first match
                    // yields, so a name containing both "egg" and "boat" would be projectile.
                    String name = entityType.m_147048_();
                    if (name.contains("arrow") || name.contains("fireball")
                            || name.contains("snowball") || name.contains("egg")
                            || name.contains("ender_pearl") || name.contains("trident")
                            || name.contains("potion") || name.contains("shulker_bullet")
                            || name.contains("llama_spit") || name.contains("wither_skull")
                            || name.contains("dragon_fireball") || name.contains("firework")) {
                        yield "projectile";
                    }
                    // Reached only when no projectile word matched, so a name containing
                    // "minecart" returns vehicle only if it holds none of those words.
                    if (name.contains("boat") || name.contains("minecart")) {
                        yield "vehicle";
                    }
                    if (name.contains("painting") || name.contains("item_frame")
                            || name.contains("armor_stand") || name.contains("glow_item_frame")) {
                        yield "decoration";
                    }
                    // A MISC type that matches no word still gets misc, never uncategorized.
                    yield "misc";
                }
                // Any MobCategory constant not named in the cases above lands here.
                default -> "uncategorized";
            };
        }

        @Override
        public String[] getKnownCategories() {
            return ENTITY_CATEGORIES;
        }
    }
}
