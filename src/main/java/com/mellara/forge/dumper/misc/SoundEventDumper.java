package com.mellara.forge.dumper.misc;

import com.google.gson.JsonObject;
import com.mellara.common.categorize.Categorizer;
import com.mellara.forge.dumper.AbstractRegistryDumper;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps sound events: sound location and fixed range, if any.
 */
public class SoundEventDumper extends AbstractRegistryDumper<SoundEvent> {

    @Override
    public String getDatasetId() {
        return "sound_events";
    }

    @Override
    public String getDescription() {
        return "All registered sound events with sound location and fixed range.";
    }

    @Override
    protected Map<ResourceLocation, SoundEvent> getEntries() {
        Map<ResourceLocation, SoundEvent> entries = new LinkedHashMap<>();
        // Every registered sound event is kept, in registry iteration order.
        for (var entry : ForgeRegistries.SOUND_EVENTS.getEntries()) {
            entries.put(entry.getKey().m_135782_(), entry.getValue());
        }
        return entries;
    }

    @Override
    protected JsonObject serializeEntry(ResourceLocation id, SoundEvent sound) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());
        json.addProperty("location", sound.m_11660_().toString());

        // The range grows with volume unless the event has a fixed range, so a range that stays
        // the same at volumes 1 and 2 is the fixed one.
        float range = sound.m_215668_(1.0F);
        // The floats are compared exactly. When the two ranges differ, fixed_range is left out
        // rather than written as null.
        if (range == sound.m_215668_(2.0F)) {
            json.addProperty("fixed_range", range);
        }
        return json;
    }

    @Override
    protected Categorizer<SoundEvent> getCategorizer() {
        // Null: this dataset has no categorizer.
        return null;
    }
}
