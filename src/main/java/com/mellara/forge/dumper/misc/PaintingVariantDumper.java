/*
 * Supplies every entry of the Forge painting-variant registry as an id-keyed map and writes each
 * variant as a JSON record of its id, namespace, path, width and height; no categorizer is
 * supplied.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonObject;
import com.mellara.common.categorize.Categorizer;
import com.mellara.forge.dumper.AbstractRegistryDumper;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps painting variants with their width and height in pixels.
 */
public class PaintingVariantDumper extends AbstractRegistryDumper<PaintingVariant> {

    @Override
    public String getDatasetId() {
        return "painting_variants";
    }

    @Override
    public String getDescription() {
        return "All registered painting variants with width and height.";
    }

    @Override
    protected Map<ResourceLocation, PaintingVariant> getEntries() {
        Map<ResourceLocation, PaintingVariant> entries = new LinkedHashMap<>();
        // Entries are copied in registry iteration order, and the LinkedHashMap keeps that order.
        for (var entry : ForgeRegistries.PAINTING_VARIANTS.getEntries()) {
            entries.put(entry.getKey().m_135782_(), entry.getValue());
        }
        return entries;
    }

    @Override
    protected JsonObject serializeEntry(ResourceLocation id, PaintingVariant variant) {
        JsonObject json = new JsonObject();
        // id.toString() gives the combined namespace:path form; the namespace and path are also
        // written as separate fields so either can be read alone.
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());
        json.addProperty("width", variant.m_218908_());
        json.addProperty("height", variant.m_218909_());
        return json;
    }

    @Override
    protected Categorizer<PaintingVariant> getCategorizer() {
        return null;
    }
}
