package com.mellara.common.analysis.queries;

import com.mellara.common.analysis.GameDataIndex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Recipe queries over the GameDataIndex. A null namespace means all namespaces; results are sorted
 * by id.
 */
public final class RecipeQuery {
    /**
     * Orders by the full "namespace:path" text, so all ids of one namespace sit together.
     */
    private static final Comparator<ResourceLocation> BY_ID = Comparator.comparing(ResourceLocation::toString);

    private RecipeQuery() {}

    /** Items of the index that no recipe outputs. */
    public static List<ResourceLocation> itemsWithNoRecipe(GameDataIndex index, String ns) {
        // An item counts as made when at least one recipe outputs it.
        Set<ResourceLocation> made = index.getItemsWithRecipeOutput();
        return index.getAllItemIds().stream()
                .filter(id -> (ns == null || id.m_135827_().equals(ns)) && !made.contains(id))
                .sorted(BY_ID)
                .toList();
    }

    /** Outputs made by more than one recipe, with their recipe ids, ordered by output id. */
    public static Map<ResourceLocation, List<ResourceLocation>> duplicateRecipeOutputs(GameDataIndex index, String ns) {
        // The TreeMap keeps outputs in id order, however the index's map iterates.
        Map<ResourceLocation, List<ResourceLocation>> duplicates = new TreeMap<>(BY_ID);
        index.getOutputToRecipes().forEach((output, recipes) -> {
            // A single recipe for an output is not a duplicate. The namespace test looks at the
            // output, not at the recipes.
            if (recipes.size() > 1 && (ns == null || output.m_135827_().equals(ns))) {
                // The recipes are copied before sorting, so the index's own list is left in its
                // order.
                List<ResourceLocation> sorted = new ArrayList<>(recipes);
                sorted.sort(BY_ID);
                duplicates.put(output, sorted);
            }
        });
        return duplicates;
    }
}
