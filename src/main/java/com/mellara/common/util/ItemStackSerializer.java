/*
 * Turns an ItemStack into a JSON object with an item id and a count, plus an nbt_snbt string when
 * the stack's m_41782_ check passes.
 */
package com.mellara.common.util;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shared serialization for ItemStacks to JSON.
 */
public final class ItemStackSerializer {

    private ItemStackSerializer() {
    }

    public static JsonObject serialize(ItemStack stack) {
        JsonObject json = new JsonObject();
        // Null stacks and those for which m_41619_ returns true are written as minecraft:air with
        // count 0; an item missing from the registry becomes unknown.
        if (stack == null || stack.m_41619_()) {
            json.addProperty("item", "minecraft:air");
            json.addProperty("count", 0);
        } else {
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            json.addProperty("item", itemId != null ? itemId.toString() : "unknown");
            json.addProperty("count", stack.m_41613_());
            if (stack.m_41782_()) {
                json.addProperty("nbt_snbt", stack.m_41783_().toString());
            }
        }
        return json;
    }
}
