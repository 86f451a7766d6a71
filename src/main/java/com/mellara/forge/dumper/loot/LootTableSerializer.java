package com.mellara.forge.dumper.loot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellara.MellaRa;

import net.minecraft.world.level.storage.loot.Deserializers;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Serializer for loot tables that extracts full data.
 * 
 * Strategy:
 * 1. Try the cached loot Gson from Minecraft's deserializer config
 * 2. Try a freshly built Gson from the same config
 * 3. Return null only if both fail
 */
public final class LootTableSerializer {
    
    private LootTableSerializer() {}
    
    // Cached Gson instance for serialization
    private static volatile Gson lootGson;
    /**
     * Once set, this flag is never cleared, so after one failed initialization both Gson paths
     * return null for the rest of the process.
     */
    private static volatile boolean gsonInitFailed = false;
    
    /**
     * Serialize a LootTable to JSON using the best available method.
     * Returns null if no reliable serialization method works.
     */
    public static JsonElement serialize(LootTable table) {
        if (table == null) {
            return null;
        }
        
        // Method 1: Try cached Gson-based serialization
        JsonElement result = serializeViaGson(table);
        // A result that is not a JSON object, or is an empty object, falls through to the second
        // attempt instead of being returned.
        if (result != null && isUsefulResult(result)) {
            return result;
        }
        
        // Method 2: Try a freshly built Gson
        result = serializeViaGsonFallback(table);
        if (result != null && isUsefulResult(result)) {
            return result;
        }
        
        return null;
    }
    
    /**
     * Attempt Gson-based serialization using the cached loot Gson.
     */
    private static JsonElement serializeViaGson(LootTable table) {
        if (gsonInitFailed) {
            return null;
        }
        
        try {
            Gson gson = getLootGson();
            if (gson == null) {
                return null;
            }
            return gson.toJsonTree(table);
        } catch (Exception e) {
            MellaRa.LOGGER.debug("Gson-based loot table serialization failed: {}", e.getMessage());
            return null;
        }
    }
    
    /**
     * Fallback: build a new Gson from Minecraft's loot deserializer config.
     */
    private static JsonElement serializeViaGsonFallback(LootTable table) {
        // This reuses the cached init failure: if building the config failed once, building it
        // again is assumed to fail as well.
        if (gsonInitFailed) {
            return null;
        }
        
        try {
            GsonBuilder builder = Deserializers.m_78800_();
            Gson gson = builder.create();
            return gson.toJsonTree(table);
        } catch (Exception e) {
            MellaRa.LOGGER.debug("Fallback Gson loot table serialization failed: {}", e.getMessage());
            return null;
        }
    }
    
    /**
     * Get or initialize the Gson instance for loot table serialization.
     */
    private static Gson getLootGson() {
        if (lootGson != null) {
            return lootGson;
        }
        
        // Double-checked locking: the second check inside the lock keeps two threads from each
        // building and logging an instance.
        synchronized (LootTableSerializer.class) {
            if (lootGson != null) {
                return lootGson;
            }
            
            try {
                // Use Minecraft's standard loot table deserializer config
                lootGson = Deserializers.m_78800_().create();
                MellaRa.LOGGER.info("Initialized loot table Gson serializer successfully");
                return lootGson;
            } catch (Exception e) {
                MellaRa.LOGGER.warn("Failed to initialize loot table Gson serializer: {}", e.getMessage());
                // Setting the flag permanently disables both serialization paths, so the init
                // warning is logged only once instead of once per table.
                gsonInitFailed = true;
                return null;
            }
        }
    }
    
    /**
     * Check if a serialization result is a non-empty JSON object.
     */
    private static boolean isUsefulResult(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return false;
        }
        
        JsonObject obj = element.getAsJsonObject();
        
        // The size check alone decides the result; any non-empty object counts as useful even when
        // it has neither "pools" nor "type".
        return obj.has("pools") || obj.has("type") || obj.size() > 0;
    }
}
