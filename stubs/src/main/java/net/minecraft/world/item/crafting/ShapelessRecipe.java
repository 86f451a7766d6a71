// Stand-in for Minecraft's ShapelessRecipe (host, not rebuilt): plain recipe data.
package net.minecraft.world.item.crafting;

public class ShapelessRecipe extends BaseRecipe {
}
