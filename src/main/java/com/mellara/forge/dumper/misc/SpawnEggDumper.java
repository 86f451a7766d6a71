/*
 * Picks the spawn eggs out of the Forge item registry and writes each one as a JSON record. The
 * record holds its id parts, the entity type it spawns for a null argument, and its two tint
 * colours; no categorizer is supplied.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonObject;
import com.mellara.common.categorize.Categorizer;
import com.mellara.forge.dumper.AbstractRegistryDumper;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps spawn egg items with the entity type they spawn and their two colours.
 */
public class SpawnEggDumper extends AbstractRegistryDumper<SpawnEggItem> {

    @Override
    public String getDatasetId() {
        return "spawn_eggs";
    }

    @Override
    public String getDescription() {
        return "All spawn egg items with their entity type and colours.";
    }

    @Override
    protected Map<ResourceLocation, SpawnEggItem> getEntries() {
        Map<ResourceLocation, SpawnEggItem> entries = new LinkedHashMap<>();
        // Every registered item is scanned, and only SpawnEggItem instances go into the map; all
        // other items are left out.
        for (var entry : ForgeRegistries.ITEMS.getEntries()) {
            if (entry.getValue() instanceof SpawnEggItem egg) {
                entries.put(entry.getKey().m_135782_(), egg);
            }
        }
        return entries;
    }

    @Override
    protected JsonObject serializeEntry(ResourceLocation id, SpawnEggItem egg) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());

        // Without NBT the egg spawns its default entity type
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(egg.m_43228_(null));
        // When the entity type has no key in the entity registry, the entity_type field is omitted
        // rather than written as null.
        if (entityId != null) {
            json.addProperty("entity_type", entityId.toString());
        }
        // Tint index 0 is the base colour, 1 the spots
        json.addProperty("primary_color", egg.m_43211_(0));
        json.addProperty("secondary_color", egg.m_43211_(1));
        return json;
    }

    @Override
    protected Categorizer<SpawnEggItem> getCategorizer() {
        return null;
    }
}
