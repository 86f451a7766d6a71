// Stand-in for Minecraft's Ingredient (host, not rebuilt): the stacks it matches.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class Ingredient {
    public ItemStack[] items;

    public Ingredient(ItemStack... items) {
        this.items = items;
    }

    public boolean m_43947_() {
        return items.length == 0;
    }

    public ItemStack[] m_43908_() {
        return items;
    }
}
