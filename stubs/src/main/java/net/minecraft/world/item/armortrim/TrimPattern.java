// Stand-in for Minecraft's TrimPattern (host, not rebuilt): plain data with a JSON codec.
package net.minecraft.world.item.armortrim;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;

/**
 * Here the template item is an id and the description a string; Minecraft uses an item holder and
 * a text component.
 */
public class TrimPattern {
    public static final Codec<TrimPattern> f_266050_ = Codec.json(p -> {
        JsonObject json = new JsonObject();
        json.addProperty("asset_id", String.valueOf(p.assetId));
        json.addProperty("template_item", String.valueOf(p.templateItem));
        json.addProperty("description", p.description);
        return json;
    });

    public ResourceLocation assetId;
    public ResourceLocation templateItem;
    public String description = "";
}
