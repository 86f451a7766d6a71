// Stand-in for Minecraft's DamageType (host, not rebuilt): plain data with a JSON codec.
package net.minecraft.world.damagesource;

import com.google.gson.Gson;
import com.mojang.serialization.Codec;

public class DamageType {
    public static final Codec<DamageType> f_268510_ = Codec.json(t -> new Gson().toJsonTree(t));

    public String msgId = "generic";
    public String scaling = "when_caused_by_living_non_player";
    public float exhaustion = 0.0F;
    public String effects = "hurt";
    public String deathMessageType = "default";
}
