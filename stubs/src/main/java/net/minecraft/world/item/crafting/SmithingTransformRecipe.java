// Stand-in for Minecraft's SmithingTransformRecipe (host, not rebuilt): the mod reads these fields by reflection.
package net.minecraft.world.item.crafting;

public class SmithingTransformRecipe extends BaseRecipe implements SmithingRecipe {
    public Ingredient template = new Ingredient();
    public Ingredient base = new Ingredient();
    public Ingredient addition = new Ingredient();
}
