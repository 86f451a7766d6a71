// Stand-in for Minecraft's TrimMaterial (host, not rebuilt): plain data with a JSON codec.
package net.minecraft.world.item.armortrim;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;

/**
 * Here the ingredient is an id and the description a string; Minecraft uses an item holder and a
 * text component.
 */
public class TrimMaterial {
    public static final Codec<TrimMaterial> f_266095_ = Codec.json(m -> {
        JsonObject json = new JsonObject();
        json.addProperty("asset_name", m.assetName);
        json.addProperty("ingredient", String.valueOf(m.ingredient));
        json.addProperty("item_model_index", m.itemModelIndex);
        json.addProperty("description", m.description);
        return json;
    });

    public String assetName = "";
    public ResourceLocation ingredient;
    public float itemModelIndex = 0;
    public String description = "";
}
