// Stand-in for Minecraft's Biome (host, not rebuilt): plain data with a JSON codec.
package net.minecraft.world.level.biome;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;

public class Biome {
    /**
     * Writes only these three fields of the held biome, far less than Minecraft's biome codec
     * encodes.
     */
    public static final Codec<Holder<Biome>> f_47431_ = Codec.json(holder -> {
        Biome biome = holder.m_203334_();
        JsonObject json = new JsonObject();
        json.addProperty("has_precipitation", biome.hasPrecipitation);
        json.addProperty("temperature", biome.temperature);
        json.addProperty("downfall", biome.downfall);
        return json;
    });

    public boolean hasPrecipitation = true;
    public float temperature = 0.8F;
    public float downfall = 0.4F;
    public BiomeSpecialEffects specialEffects = new BiomeSpecialEffects();
    public MobSpawnSettings mobSettings = new MobSpawnSettings();

    public float m_47554_() {
        return temperature;
    }

    public BiomeSpecialEffects m_47557_() {
        return specialEffects;
    }

    public MobSpawnSettings m_47518_() {
        return mobSettings;
    }
}
