// Stand-in for Minecraft's SmithingTrimRecipe (host, not rebuilt): the mod reads these fields by reflection.
package net.minecraft.world.item.crafting;

public class SmithingTrimRecipe extends BaseRecipe implements SmithingRecipe {
    public Ingredient template = new Ingredient();
    public Ingredient base = new Ingredient();
    public Ingredient addition = new Ingredient();
}
