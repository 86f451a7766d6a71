// Stand-in only (no such Minecraft class): the plain fields the stand-in recipe classes share.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public abstract class BaseRecipe implements Recipe<Object> {
    public ResourceLocation id;
    public String group = "";
    public ItemStack result = ItemStack.EMPTY;
    public NonNullList<Ingredient> ingredients = new NonNullList<>();
    public RecipeType<?> type;

    public ResourceLocation m_6423_() {
        return id;
    }

    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result;
    }

    public NonNullList<Ingredient> m_7527_() {
        return ingredients;
    }

    public String m_6076_() {
        return group;
    }

    public RecipeType<?> m_6671_() {
        return type;
    }
}
