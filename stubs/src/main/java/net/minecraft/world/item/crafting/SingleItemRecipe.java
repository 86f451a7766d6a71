// Stand-in for Minecraft's SingleItemRecipe (host, not rebuilt): plain recipe data.
package net.minecraft.world.item.crafting;

public abstract class SingleItemRecipe extends BaseRecipe {
}
