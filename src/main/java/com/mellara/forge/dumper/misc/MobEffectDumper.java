/*
 * Supplies the Forge mob-effect registry as an id-keyed map and turns each effect into a flat JSON
 * record. Each record holds the id and its namespace and path, the display text, the category
 * name, the colour and two boolean flags; no categorizer is supplied.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonObject;
import com.mellara.common.categorize.Categorizer;
import com.mellara.forge.dumper.AbstractRegistryDumper;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps all registered mob effects with:
 * - Display name (localized) and description ID
 * - Category (beneficial, harmful, neutral)
 * - Colour
 * - Whether it is instantaneous and whether it is beneficial
 */
public class MobEffectDumper extends AbstractRegistryDumper<MobEffect> {

    @Override
    public String getDatasetId() {
        return "mob_effects";
    }

    @Override
    public String getDescription() {
        return "All registered mob effects with category, colour, and flags.";
    }

    @Override
    protected Map<ResourceLocation, MobEffect> getEntries() {
        // The LinkedHashMap keeps the order in which the registry yields its entries, so the map
        // follows registry iteration order.
        Map<ResourceLocation, MobEffect> entries = new LinkedHashMap<>();
        for (var entry : ForgeRegistries.MOB_EFFECTS.getEntries()) {
            entries.put(entry.getKey().m_135782_(), entry.getValue());
        }
        return entries;
    }

    @Override
    protected JsonObject serializeEntry(ResourceLocation id, MobEffect effect) {
        JsonObject json = new JsonObject();
        // id.toString() gives the combined namespace:path form; the two parts are also written
        // separately below.
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());
        // The display text is flattened to a plain string with getString().
        json.addProperty("display_name", effect.m_19482_().getString());
        json.addProperty("description_id", effect.m_19481_());
        // The category is written as the enum constant's name(), exactly as declared in the enum,
        // not as a translated label.
        json.addProperty("category", effect.m_19483_().name());
        // Colour as the packed RGB integer
        json.addProperty("color", effect.m_19484_());
        json.addProperty("is_instantaneous", effect.m_8093_());
        json.addProperty("is_beneficial", effect.m_19486_());
        return json;
    }

    @Override
    protected Categorizer<MobEffect> getCategorizer() {
        return null;
    }
}
