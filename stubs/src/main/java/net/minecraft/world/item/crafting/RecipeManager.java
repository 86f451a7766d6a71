// Stand-in for Minecraft's RecipeManager (host, not rebuilt): the loaded recipes.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipeManager {
    public List<Recipe<?>> recipes = new ArrayList<>();

    public Collection<Recipe<?>> m_44051_() {
        return recipes;
    }
}
