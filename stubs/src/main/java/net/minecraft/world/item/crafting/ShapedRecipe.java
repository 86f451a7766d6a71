// Stand-in for Minecraft's ShapedRecipe (host, not rebuilt): ingredients row by row in a width x height grid.
package net.minecraft.world.item.crafting;

public class ShapedRecipe extends BaseRecipe {
    public int width = 3;
    public int height = 3;

    public int m_44220_() {
        return width;
    }

    public int m_44221_() {
        return height;
    }
}
