/*
 * Builds lookup tables from the Forge item, block and entity registries and the server's recipe
 * manager: recipe lists by output and by input item, per-namespace counts, the entities that have
 * spawn eggs, ordered ID sets and cached display names. get builds at most one instance at a time
 * under the class lock and publishes it through the volatile field. invalidate clears that field
 * and the ItemCategorizer cache, so the next get rebuilds. Fields are written only inside build,
 * before the index is published; afterwards the query methods only read them.
 */
package com.mellara.common.analysis;

import com.mellara.MellaRa;
import com.mellara.common.categorize.ItemCategorizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Index of all game data. Built lazily on first access and
 * cached until invalidated; the current instance is held in a volatile reference.
 */
public class GameDataIndex {
    /**
     * Null until the first get and again after invalidate; volatile so the unlocked check in get
     * sees only a fully built index.
     */
    private static volatile GameDataIndex instance;

    // Recipe indices
    private final Map<ResourceLocation, List<ResourceLocation>> outputToRecipes = new HashMap<>();
    /**
     * A recipe id is added once for each matching stack of each ingredient, so it can appear more
     * than once under the same input item.
     */
    private final Map<ResourceLocation, List<ResourceLocation>> inputToRecipes = new HashMap<>();

    // Mod-level statistics
    private final Map<String, int[]> modCounts = new LinkedHashMap<>(); // [items, blocks, entities, recipes]
    /**
     * Slots of the int[4] kept for each namespace; a namespace with 3 items and 2 recipes maps to
     * [3, 0, 0, 2].
     */
    private static final int IDX_ITEMS = 0, IDX_BLOCKS = 1, IDX_ENTITIES = 2, IDX_RECIPES = 3;

    // Entity spawn egg mapping
    private final Set<ResourceLocation> entitiesWithSpawnEggs = new HashSet<>();

    // All known IDs for search
    private final Set<ResourceLocation> allItemIds = new LinkedHashSet<>();
    /**
     * Insertion-ordered, so SearchEngine walks IDs in registry iteration order, and that order
     * decides which matches fit under its limit.
     */
    private final Set<ResourceLocation> allBlockIds = new LinkedHashSet<>();
    private final Set<ResourceLocation> allEntityIds = new LinkedHashSet<>();
    /**
     * Holds only items whose recipe output resolved to a registry key; recipes whose output lookup
     * threw add nothing here.
     */
    private final Set<ResourceLocation> itemsWithRecipeOutput = new HashSet<>();

    // Display name cache
    private final Map<ResourceLocation, String> displayNames = new ConcurrentHashMap<>();

    private GameDataIndex() {}

    /**
     * The server is used only when a build happens; once an index exists, later calls return it
     * whatever server they pass.
     */
    public static GameDataIndex get(MinecraftServer server) {
        if (instance != null) return instance;
        synchronized (GameDataIndex.class) {
            if (instance != null) return instance;
            // Built into a local and published only when complete, so the unlocked fast path never
            // sees a half-built index and an invalidate meanwhile cannot break the build.
            GameDataIndex built = new GameDataIndex();
            built.build(server);
            instance = built;
            return built;
        }
    }

    public static void invalidate() {
        instance = null;
        ItemCategorizer.clearCache();
    }

    /**
     * Runs four phases in order; all of them add to the shared modCounts map, so the counts for a
     * namespace combine items, blocks, entities and recipes.
     */
    private void build(MinecraftServer server) {
        long start = System.currentTimeMillis();

        // Phase 1: Items
        for (var entry : ForgeRegistries.ITEMS.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            allItemIds.add(id);
            // The first time a namespace is seen it gets a zeroed array, and the item slot is then
            // incremented.
            modCounts.computeIfAbsent(id.m_135827_(), k -> new int[4])[IDX_ITEMS]++;

            // Spawn egg mapping
            if (entry.getValue() instanceof SpawnEggItem eggItem) {
                // Recorded only when m_43228_(null) returns a non-null type and that type has a
                // registry key.
                var entityType = eggItem.m_43228_(null);
                if (entityType != null) {
                    ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES
                        .getKey(entityType);
                    if (entityId != null) {
                        entitiesWithSpawnEggs.add(entityId);
                    }
                }
            }

            // Cache display name
            try {
                // If building the stack or its name throws for one item, that item gets no cached
                // name and getDisplayName falls back for it.
                displayNames.put(id, new ItemStack(entry.getValue()).m_41786_().getString());
            } catch (Exception ignored) {}
        }

        // Phase 2: Blocks
        for (var entry : ForgeRegistries.BLOCKS.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            allBlockIds.add(id);
            modCounts.computeIfAbsent(id.m_135827_(), k -> new int[4])[IDX_BLOCKS]++;
        }

        // Phase 3: Entities
        for (var entry : ForgeRegistries.ENTITY_TYPES.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            allEntityIds.add(id);
            modCounts.computeIfAbsent(id.m_135827_(), k -> new int[4])[IDX_ENTITIES]++;
        }

        // Phase 4: Recipes
        try {
            // The outer try covers the whole recipe phase: on failure it logs a warning, and the
            // item, block and entity data are still published together with any recipe entries
            // made so far.
            RecipeManager recipeManager = server.m_129894_();
            var registryAccess = server.m_206579_();

            for (Recipe<?> recipe : recipeManager.m_44051_()) {
                ResourceLocation recipeId = recipe.m_6423_();
                // Recipes are counted under the namespace of the recipe id, not under that of the
                // output item.
                modCounts.computeIfAbsent(recipeId.m_135827_(), k -> new int[4])[IDX_RECIPES]++;

                // Output → recipe
                try {
                    // Separate try blocks for output and inputs, so a recipe whose output lookup
                    // throws still gets its inputs indexed.
                    ItemStack output = recipe.m_8043_(registryAccess);
                    if (!output.m_41619_()) {
                        ResourceLocation outputId = ForgeRegistries.ITEMS.getKey(output.m_41720_());
                        if (outputId != null) {
                            outputToRecipes.computeIfAbsent(outputId, k -> new ArrayList<>()).add(recipeId);
                            itemsWithRecipeOutput.add(outputId);
                        }
                    }
                } catch (Exception ignored) {}

                // Inputs → recipe
                try {
                    for (Ingredient ingredient : recipe.m_7527_()) {
                        // Ingredients for which m_43947_ is true are skipped.
                        if (ingredient.m_43947_()) continue;
                        // Every stack from m_43908_ links the recipe, so an ingredient with five
                        // matching stacks files the recipe id under five item ids.
                        for (ItemStack stack : ingredient.m_43908_()) {
                            ResourceLocation inputId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                            if (inputId != null) {
                                inputToRecipes.computeIfAbsent(inputId, k -> new ArrayList<>()).add(recipeId);
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            MellaRa.LOGGER.warn("Failed to index recipes: {}", e.getMessage());
        }

        // The time covers all four phases, including recipe indexing.
        long elapsed = System.currentTimeMillis() - start;
        MellaRa.LOGGER.info("GameDataIndex built in {}ms: {} items, {} blocks, {} entities",
            elapsed, allItemIds.size(), allBlockIds.size(), allEntityIds.size());
    }

    // ─── Query API ───────────────────────────────────────────────

    public Map<ResourceLocation, List<ResourceLocation>> getOutputToRecipes() {
        // Read-only wrappers over maps that are not written again after build.
        return Collections.unmodifiableMap(outputToRecipes);
    }

    public Map<ResourceLocation, List<ResourceLocation>> getInputToRecipes() {
        return Collections.unmodifiableMap(inputToRecipes);
    }

    public Map<String, int[]> getModCounts() {
        return Collections.unmodifiableMap(modCounts);
    }

    public Set<ResourceLocation> getEntitiesWithSpawnEggs() {
        return Collections.unmodifiableSet(entitiesWithSpawnEggs);
    }

    public Set<ResourceLocation> getAllItemIds() {
        return Collections.unmodifiableSet(allItemIds);
    }

    public Set<ResourceLocation> getAllBlockIds() {
        return Collections.unmodifiableSet(allBlockIds);
    }

    public Set<ResourceLocation> getAllEntityIds() {
        return Collections.unmodifiableSet(allEntityIds);
    }

    public Set<ResourceLocation> getItemsWithRecipeOutput() {
        return Collections.unmodifiableSet(itemsWithRecipeOutput);
    }

    public Map<ResourceLocation, String> getDisplayNames() {
        return Collections.unmodifiableMap(displayNames);
    }

    /** Returns recipes that produce the given item. */
    public List<ResourceLocation> recipesFor(ResourceLocation outputItem) {
        // An item that no recipe produces gets an empty list, not null.
        return outputToRecipes.getOrDefault(outputItem, Collections.emptyList());
    }

    /** Returns recipes that consume the given item as input. */
    public List<ResourceLocation> recipesUsing(ResourceLocation inputItem) {
        return inputToRecipes.getOrDefault(inputItem, Collections.emptyList());
    }

    /** Returns the display name for an item/block ID. */
    public String getDisplayName(ResourceLocation itemId) {
        // The default m_135815_ value is computed even when a cached name exists, so itemId must
        // not be null. Only items have cached names, so blocks and entities fall back unless an
        // item shares their id.
        return displayNames.getOrDefault(itemId, itemId.m_135815_());
    }
}
