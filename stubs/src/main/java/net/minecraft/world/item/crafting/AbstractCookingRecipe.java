// Stand-in for Minecraft's AbstractCookingRecipe (host, not rebuilt): plain recipe data; the host subclasses it.
package net.minecraft.world.item.crafting;

public abstract class AbstractCookingRecipe extends BaseRecipe {
    public int cookingTime = 200;
    public float experience = 0;

    public int m_43753_() {
        return cookingTime;
    }

    public float m_43750_() {
        return experience;
    }
}
