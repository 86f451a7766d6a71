// Stand-in for Minecraft's SmithingRecipe (host, not rebuilt): marker for smithing recipes.
package net.minecraft.world.item.crafting;

public interface SmithingRecipe extends Recipe<Object> {
}
