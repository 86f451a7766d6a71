/*
 * Turns every item in the Forge item registry into one JSON object for the "registries/items"
 * dataset. getEntries copies the registry into an insertion-ordered map, serializeEntry builds the
 * object for one id/item pair, and getCategorizer hands back one shared ItemCategorizer.
 * serializeEntry writes the fixed fields first. It then fills each optional section inside its own
 * try block, so a failure in one section leaves the others intact. The keys tags,
 * enchantment_value, attribute_modifiers, tier and armor are left out rather than written empty.
 */
package com.mellara.forge.dumper.registry;

import com.google.common.collect.Multimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.common.categorize.Categorizer;
import com.mellara.common.categorize.ItemCategorizer;
import com.mellara.forge.dumper.AbstractRegistryDumper;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps all registered items from the Forge ForgeRegistries.ITEMS registry.
 *
 * Output includes:
 * - id, namespace, path, display_name
 * - category from ItemCategorizer
 * - max_stack_size, max_damage, is_edible, is_fireproof, rarity
 * - item class name
 * - attribute modifiers grouped by equipment slot (for tools/weapons/armor)
 * - tier info (for TieredItem)
 * - armor info (for ArmorItem): slot, defense, toughness, knockback_resistance, material
 * - tags
 */
public class ItemDumper extends AbstractRegistryDumper<Item> {

    /**
     * Created once per dumper and returned for every item, so any state it keeps is shared across
     * the whole dump.
     */
    private final ItemCategorizer categorizer = new ItemCategorizer();

    @Override
    public String getDatasetId() {
        return "registries/items";
    }

    @Override
    public String getDescription() {
        // The category list is plain text that nothing checks against ItemCategorizer, so it has
        // to be kept in step by hand.
        return "All registered items (vanilla + modded) with categorization by type. " +
                "Categories: weapon, armor, tool, food, blockitem, spawn_egg, potion, " +
                "enchanted_book, resource, bucket, dye, music_disc, boat, minecart, " +
                "projectile, misc, uncategorized.";
    }

    @Override
    protected Map<ResourceLocation, Item> getEntries() {
        // A LinkedHashMap keeps the registry's iteration order, so the dump lists items in the
        // same order the registry yields them.
        Map<ResourceLocation, Item> entries = new LinkedHashMap<>();
        for (var entry : ForgeRegistries.ITEMS.getEntries()) {
            // The registry entry key is converted with m_135782_ into the ResourceLocation that
            // the map and every output field are keyed by.
            entries.put(entry.getKey().m_135782_(), entry.getValue());
        }
        return entries;
    }

    @Override
    protected JsonObject serializeEntry(ResourceLocation id, Item item) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());

        // Display name
        try {
            // A fresh one-item stack supplies the name. If building it or reading the name throws,
            // the id path is used instead, e.g. "diamond_sword" for minecraft:diamond_sword.
            ItemStack stack = new ItemStack(item);
            json.addProperty("display_name", stack.m_41786_().getString());
        } catch (Exception e) {
            json.addProperty("display_name", id.m_135815_());
        }

        // Basic properties
        json.addProperty("max_stack_size", item.m_41459_());
        json.addProperty("max_damage", item.m_41462_());
        json.addProperty("is_edible", item.m_41472_());
        json.addProperty("is_fireproof", item.m_41475_());

        // Rarity
        try {
            // On failure "COMMON" is written, so the rarity key is present on every object.
            json.addProperty("rarity", new ItemStack(item).m_41791_().name());
        } catch (Exception e) {
            json.addProperty("rarity", "COMMON");
        }

        // Item class name
        json.addProperty("item_class", item.getClass().getName());

        // Tags
        JsonArray tags = new JsonArray();
        try {
            // Each tag from the stack's tag stream is written as its location string. If the
            // stream throws partway, the tags gathered so far are still kept below.
            ItemStack stack = new ItemStack(item);
            stack.m_204131_().forEach(tag ->
                    tags.add(tag.f_203868_().toString()));
        } catch (Exception ignored) {
        }
        // An item with no tags gets no "tags" key at all, not an empty array.
        if (tags.size() > 0) {
            json.add("tags", tags);
        }

        // Enchantment value
        try {
            int enchantability = item.m_6473_();
            // A value of zero or below is dropped, so only items with a positive value carry
            // enchantment_value.
            if (enchantability > 0) {
                json.addProperty("enchantment_value", enchantability);
            }
        } catch (Exception ignored) {
        }

        // Attribute modifiers (e.g., attack damage, armor, armor toughness)
        try {
            // Each helper has its own try so that an exception in one, e.g. while reading
            // attribute modifiers, does not stop the tier or armor sections.
            addAttributeModifiers(json, item);
        } catch (Exception ignored) {
        }

        // Tier info (for TieredItem)
        try {
            addTierInfo(json, item);
        } catch (Exception ignored) {
        }

        // Armor info (for ArmorItem)
        try {
            addArmorInfo(json, item);
        } catch (Exception ignored) {
        }

        return json;
    }

    @Override
    protected Categorizer<Item> getCategorizer() {
        return categorizer;
    }

    /**
     * Adds equipment slot attribute modifiers as separate JSON fields per slot.
     */
    private void addAttributeModifiers(JsonObject json, Item item) {
        // Per-slot objects build up here and are attached only at the end, so an exception midway
        // leaves no partial attribute_modifiers in the output.
        JsonObject allSlots = new JsonObject();

        // Every EquipmentSlot value is queried, and slots whose multimap is empty are skipped.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            Multimap<Attribute, AttributeModifier> modifiers = item.m_7167_(slot);
            if (modifiers.isEmpty()) continue;

            JsonObject slotJson = new JsonObject();

            for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
                ResourceLocation attrId = ForgeRegistries.ATTRIBUTES.getKey(entry.getKey());
                // The name comes from the attribute's registry key. It falls back to m_22087_ only
                // when the attribute is not registered.
                String attrName = attrId != null ? attrId.toString() : entry.getKey().m_22087_();
                AttributeModifier mod = entry.getValue();

                // ADDITION modifiers are stored as a bare number. Any other operation becomes a
                // nested object, e.g. MULTIPLY_BASE with 0.1 gives
                // {"value":0.1,"operation":"multiply_base"}.
                if (mod.m_22217_() == AttributeModifier.Operation.ADDITION) {
                    // When the multimap holds several modifiers for one attribute in a slot, each
                    // write replaces the last under the same key, so only the last one iterated
                    // remains.
                    slotJson.addProperty(attrName, mod.m_22218_());
                } else {
                    // Multiplicative modifiers get a richer format
                    JsonObject modJson = new JsonObject();
                    modJson.addProperty("value", mod.m_22218_());
                    modJson.addProperty("operation", mod.m_22217_().name().toLowerCase(Locale.ROOT));
                    slotJson.add(attrName, modJson);
                }
            }

            if (slotJson.size() > 0) {
                // Each slot object is stored under the slot's m_20751_ name.
                allSlots.add(slot.m_20751_(), slotJson);
            }
        }

        if (allSlots.size() > 0) {
            json.add("attribute_modifiers", allSlots);
        }
    }

    /**
     * Adds tier information for TieredItem instances (tools, weapons).
     */
    private void addTierInfo(JsonObject json, Item item) {
        // Items that are not TieredItem add nothing here.
        if (item instanceof TieredItem tieredItem) {
            Tier tier = tieredItem.m_43314_();
            JsonObject tierJson = new JsonObject();
            tierJson.addProperty("harvest_level", tier.m_6604_());
            tierJson.addProperty("durability", tier.m_6609_());
            tierJson.addProperty("speed", tier.m_6624_());
            tierJson.addProperty("attack_damage_bonus", tier.m_6631_());
            tierJson.addProperty("enchantability", tier.m_6601_());

            // Repair ingredient
            try {
                // One matching stack is written as a single "repair_ingredient" string, several as
                // a "repair_ingredients" array, and none as neither. The inner try keeps the other
                // tier fields if this part throws.
                Ingredient repairIngredient = tier.m_6282_();
                ItemStack[] repairItems = repairIngredient.m_43908_();
                if (repairItems.length == 1) {
                    ResourceLocation repairId = ForgeRegistries.ITEMS.getKey(repairItems[0].m_41720_());
                    if (repairId != null) {
                        tierJson.addProperty("repair_ingredient", repairId.toString());
                    }
                } else if (repairItems.length > 1) {
                    JsonArray repairArray = new JsonArray();
                    for (ItemStack repairStack : repairItems) {
                        ResourceLocation repairId = ForgeRegistries.ITEMS.getKey(repairStack.m_41720_());
                        if (repairId != null) {
                            repairArray.add(repairId.toString());
                        }
                    }
                    // The array is added even when no stack resolved to a registry id, in which
                    // case it is empty.
                    tierJson.add("repair_ingredients", repairArray);
                }
            } catch (Exception ignored) {
            }

            // The tier object is attached only after the repair lookup, so a failure in any
            // earlier tier getter drops the whole tier key.
            json.add("tier", tierJson);
        }
    }

    /**
     * Adds armor-specific information for ArmorItem instances.
     */
    private void addArmorInfo(JsonObject json, Item item) {
        if (item instanceof ArmorItem armorItem) {
            JsonObject armorJson = new JsonObject();
            // The slot and material fields are read through the armor item's m_40402_ and m_40401_
            // results.
            armorJson.addProperty("slot", armorItem.m_40402_().m_20751_());
            armorJson.addProperty("defense", armorItem.m_40404_());
            armorJson.addProperty("toughness", armorItem.m_40405_());
            armorJson.addProperty("knockback_resistance", armorItem.m_40401_().m_6649_());
            armorJson.addProperty("material", armorItem.m_40401_().m_6082_());
            // Added last, so an exception from any getter above leaves no armor key.
            json.add("armor", armorJson);
        }
    }
}
