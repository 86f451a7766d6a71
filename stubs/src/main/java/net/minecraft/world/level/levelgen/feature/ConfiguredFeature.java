// Stand-in for Minecraft's ConfiguredFeature (host, not rebuilt): a feature id and its config, with a JSON codec.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.Gson;
import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfiguredFeature<FC, F> {
    public static final Codec<ConfiguredFeature<?, ?>> f_65373_ = Codec.json(f -> new Gson().toJsonTree(f));

    public String type = "minecraft:ore";
    public Map<String, Object> config = new LinkedHashMap<>();
}
