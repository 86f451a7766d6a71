// Stand-in for Minecraft's PlacedFeature (host, not rebuilt): a feature and its placement, with a JSON codec.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.Gson;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;

public class PlacedFeature {
    public static final Codec<PlacedFeature> f_191772_ = Codec.json(f -> new Gson().toJsonTree(f));

    public String feature = "minecraft:ore_iron";
    public List<String> placement = new ArrayList<>();
}
