/*
 * Provides the attributes dataset to AbstractRegistryDumper through three hooks. getEntries copies
 * the Forge attribute registry into a map. serializeEntry turns each id and Attribute pair into
 * one JSON object. getCategorizer supplies no Categorizer.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonObject;
import com.mellara.common.categorize.Categorizer;
import com.mellara.forge.dumper.AbstractRegistryDumper;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps entity attributes.
 */
public class AttributeDumper extends AbstractRegistryDumper<Attribute> {
    
    @Override
    public String getDatasetId() {
        return "attributes";
    }
    
    @Override
    public String getDescription() {
        return "All registered entity attributes (e.g., max_health, attack_damage).";
    }
    
    @Override
    protected Map<ResourceLocation, Attribute> getEntries() {
        // LinkedHashMap keeps the registry's iteration order for the dump; a repeated key would
        // replace the earlier value in place rather than add a second entry.
        Map<ResourceLocation, Attribute> entries = new LinkedHashMap<>();
        for (var entry : ForgeRegistries.ATTRIBUTES.getEntries()) {
            entries.put(entry.getKey().m_135782_(), entry.getValue());
        }
        return entries;
    }
    
    @Override
    protected JsonObject serializeEntry(ResourceLocation id, Attribute attribute) {
        JsonObject json = new JsonObject();
        
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());
        
        // Default value
        json.addProperty("default_value", attribute.m_22082_());
        
        // Is synchronized to client
        json.addProperty("is_synced", attribute.m_22086_());
        
        // Attribute class
        json.addProperty("attribute_class", attribute.getClass().getName());
        
        // Range info for RangedAttribute
        if (attribute instanceof RangedAttribute ranged) {
            // min_value and max_value appear only when the attribute is a RangedAttribute,
            // subclasses included; other attributes simply lack both keys.
            json.addProperty("min_value", ranged.m_147361_());
            json.addProperty("max_value", ranged.m_147362_());
        }
        
        // Description/name
        try {
            // An exception anywhere in this block stops the remaining keys but keeps the ones
            // already added, so an entry can end up with description_id and no readable_name.
            String descId = attribute.m_22087_();
            json.addProperty("description_id", descId);
            
            // Infer readable name from description ID
            String readable = descId.replace("attribute.name.", "")
                                   .replace("attribute.", "")
                                   .replace("forge.", "forge:");
            // Removal order matters: "attribute.name.generic.max_health" loses "attribute.name."
            // to give "generic.max_health", whereas stripping "attribute." first would leave
            // "name.generic.max_health". "forge.swim_speed" becomes "forge:swim_speed", and every
            // "forge." occurrence is rewritten, not just a leading one.
            json.addProperty("readable_name", readable);
            
            // Translation key
            json.addProperty("translation_key", descId);
        } catch (Exception e) {
            // Ignore
        }
        
        return json;
    }

    @Override
    protected Categorizer<Attribute> getCategorizer() {
        return null;
    }
}
