// Stand-in for Minecraft's StonecutterRecipe (host, not rebuilt): plain recipe data.
package net.minecraft.world.item.crafting;

public class StonecutterRecipe extends SingleItemRecipe {
}
