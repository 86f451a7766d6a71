// Stand-in for Minecraft's Structure (host, not rebuilt): plain data with a JSON codec.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.Gson;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;

public class Structure {
    public static final Codec<Structure> f_226553_ = Codec.json(s -> new Gson().toJsonTree(s));

    public String type = "minecraft:jigsaw";
    public String biomes = "#minecraft:has_structure/village_plains";
    public String step = "surface_structures";
    public List<String> spawnOverrides = new ArrayList<>();
}
