// Stand-in for Minecraft's PotionBrewing (host, not rebuilt): the mix lists the mod reads by reflection.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

public class PotionBrewing {
    public static final List<Mix<Potion>> POTION_MIXES = new ArrayList<>();
    public static final List<Mix<Item>> CONTAINER_MIXES = new ArrayList<>();

    public static class Mix<T> {
        public T from;
        public Ingredient ingredient;
        public T to;
    }
}
