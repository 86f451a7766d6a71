/*
 * Walks every recipe held by the server's recipe manager in order of id text. Each recipe that
 * passes the filter becomes one JSON document, written under by_type, under by_mod and, when its
 * output resolves to a registered item, also under by_output. Each written recipe also adds an
 * entry to index.json, whose type_summary counts entries per type. serializeRecipe builds the
 * document from common fields, serializeIngredient entries and blocks chosen by instanceof checks,
 * and getRecipeTypeId supplies the type string used both in the JSON and in folder names. A
 * failing recipe is logged and collected for errors.json while the loop goes on; a dry run writes
 * no files.
 */
package com.mellara.forge.dumper.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mellara.MellaRa;
import com.mellara.common.dump.DatasetDumper;
import com.mellara.common.dump.DumpFilter;
import com.mellara.common.dump.DumpResult;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.ItemStackSerializer;
import com.mellara.common.util.PathSanitizer;
import com.mellara.common.util.ReflectionHelper;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.SmithingTrimRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps ALL registered recipes (vanilla + modded).
 *
 * Organized by:
 * - by_type/{recipe_type}/ — grouped by recipe type (shaped, shapeless, smelting, etc.)
 * - by_output/{item_ns}/{item_path}/ — grouped by primary output item
 * - by_mod/{mod_id}/ — grouped by recipe namespace/mod
 *
 * Includes full serialization of:
 * - Ingredients with matching items
 * - Results/outputs
 * - Shaped recipe patterns
 * - Cooking time / experience for smelting/campfire
 * - Smithing upgrade/trim details
 * - Stonecutter/smithing parameters
 */
public class RecipeDumper implements DatasetDumper {

    /**
     * Pairs a recipe with the id read from it once through m_6423_, so the sort and the loop both
     * use that same id.
     */
    private static class RecipeHolder<T extends Recipe<?>> {
        final ResourceLocation id;
        final T recipe;
        RecipeHolder(Recipe<?> recipe) { this.id = recipe.m_6423_(); this.recipe = (T) recipe; }
    }

    /**
     * The same id fills the dataset field of index.json and the first argument of every DumpResult
     * returned here.
     */
    @Override
    public String getDatasetId() { return "recipes"; }

    @Override
    public String getDescription() {
        return "All registered recipes (vanilla + modded). Organized by recipe type, " +
                "output item, and source mod. Includes result item, shaped patterns, " +
                "smithing details, and cooking parameters.";
    }

    @Override
    public List<String> getSupportedFilters() {
        // Within this class the filter is consulted only through matchesResourceLocation on each
        // recipe id.
        return List.of("namespace", "path_contains", "category");
    }

    /**
     * dump reads the running server's recipe manager and registry access, so it needs a server.
     */
    @Override
    public boolean requiresWorldContext() { return true; }

    @Override
    public boolean isMainThreadOnly() { return true; }

    @Override
    public DumpResult dump(Path outputDir, DumpFilter filter, MinecraftServer server,
                           boolean pretty, boolean dryRun, String runTimestamp) {
        // Taken before the null-server check, so even the early return reports an elapsed
        // duration.
        long startTime = System.currentTimeMillis();
        List<DumpResult.DumpError> errors = new ArrayList<>();
        int totalEntries = 0;
        int writtenFiles = 0;

        // With no server there is nothing to read: the result has zero counts, and no index or
        // error file is written.
        if (server == null) {
            return new DumpResult(getDatasetId(), 0, 0, 0, System.currentTimeMillis() - startTime, outputDir, errors);
        }

        RecipeManager recipeManager = server.m_129894_();
        RegistryAccess registryAccess = server.m_206579_();

        // Index
        JsonArray indexEntries = new JsonArray();

        // Gather all recipes into a flat list first for deterministic ordering
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        // Sorting compares the full namespace:path text, so for example every create:* recipe
        // comes before every minecraft:* recipe.
        recipeManager.m_44051_().forEach(r -> recipes.add(new RecipeHolder(r)));

        // Sort by ID for deterministic output
        recipes.sort(Comparator.comparing(r -> r.id.toString()));

        for (RecipeHolder<?> holder : recipes) {
            ResourceLocation recipeId = holder.id;
            Recipe<?> recipe = holder.recipe;

            // Recipes rejected here are not counted in totalEntries and get no index entry.
            if (!filter.matchesResourceLocation(recipeId)) continue;

            totalEntries++;

            // A dry run still counts the recipe and builds a two-field entry, but writes nothing,
            // so writtenFiles stays 0 and the entries are never saved.
            if (dryRun) {
                JsonObject ie = new JsonObject();
                ie.addProperty("id", recipeId.toString());
                ie.addProperty("type", getRecipeTypeId(recipe));
                indexEntries.add(ie);
                continue;
            }

            try {
                // The document is rendered once, and the same text is written to every grouping,
                // so all copies of one recipe are identical.
                JsonObject json = serializeRecipe(recipeId, recipe, registryAccess, runTimestamp);
                String content = StableJson.toStableJson(json, pretty);

                // Group by recipe type
                String typeId = getRecipeTypeId(recipe);
                // Any colons or slashes left after sanitizing become underscores, so the type
                // forms a single folder level; if sanitize keeps minecraft:smelting unchanged, the
                // folder is minecraft_smelting.
                String safeTypeId = PathSanitizer.sanitize(typeId).replace(':', '_').replace('/', '_');
                Path byTypePath = outputDir.resolve("by_type").resolve(safeTypeId)
                        .resolve(PathSanitizer.sanitize(recipeId.m_135827_()))
                        .resolve(PathSanitizer.sanitize(recipeId.m_135815_()) + ".json");
                AtomicFileWriter.write(byTypePath, content);
                // writtenFiles counts files, not recipes, so one recipe adds two or three.
                writtenFiles++;

                // Group by mod
                Path byModPath = outputDir.resolve("by_mod")
                        .resolve(PathSanitizer.sanitize(recipeId.m_135827_()))
                        .resolve(PathSanitizer.sanitize(recipeId.m_135815_()) + ".json");
                AtomicFileWriter.write(byModPath, content);
                writtenFiles++;

                // Group by primary output item
                try {
                    // Wrapped in its own try so that a failure while resolving the output only
                    // skips the by_output copy; the two earlier copies stay and no error is
                    // recorded.
                    ItemStack output = recipe.m_8043_(registryAccess);
                    // An empty output stack (m_41619_ true) gets no by_output file.
                    if (!output.m_41619_()) {
                        ResourceLocation outputId = ForgeRegistries.ITEMS.getKey(output.m_41720_());
                        if (outputId != null) {
                            // Recipes from many mods can share one output folder, so the file name
                            // joins the recipe namespace and path with a double underscore, e.g.
                            // minecraft:iron_ingot_from_blasting becomes
                            // minecraft__iron_ingot_from_blasting.json under
                            // by_output/minecraft/iron_ingot.
                            Path byOutputPath = outputDir.resolve("by_output")
                                    .resolve(PathSanitizer.sanitize(outputId.m_135827_()))
                                    .resolve(PathSanitizer.sanitize(outputId.m_135815_()))
                                    .resolve(PathSanitizer.sanitize(recipeId.m_135827_()) + "__" +
                                            PathSanitizer.sanitize(recipeId.m_135815_()) + ".json");
                            AtomicFileWriter.write(byOutputPath, content);
                            writtenFiles++;
                        }
                    }
                } catch (Exception ignored) {}

                // Built only after the writes above succeed; if a write throws, the outer catch
                // runs and the recipe is still counted in totalEntries but has no index entry.
                JsonObject ie = new JsonObject();
                ie.addProperty("id", recipeId.toString());
                ie.addProperty("namespace", recipeId.m_135827_());
                ie.addProperty("type", typeId);
                try {
                    // The output fields are optional: output_count is still added when the item
                    // has no registry key, and a failure here leaves the entry with only id,
                    // namespace and type.
                    ItemStack output = recipe.m_8043_(registryAccess);
                    if (!output.m_41619_()) {
                        ResourceLocation oid = ForgeRegistries.ITEMS.getKey(output.m_41720_());
                        if (oid != null) ie.addProperty("output_item", oid.toString());
                        ie.addProperty("output_count", output.m_41613_());
                    }
                } catch (Exception ignored) {}
                indexEntries.add(ie);

            } catch (Exception e) {
                // Each error keeps the recipe id, the exception message and the simple class name,
                // and writeErrors later saves those same three values.
                MellaRa.LOGGER.error("Failed to dump recipe: {}", recipeId, e);
                errors.add(new DumpResult.DumpError(recipeId.toString(), e.getMessage(), e.getClass().getSimpleName()));
            }
        }

        // Write index with summary
        if (!dryRun) {
            try {
                JsonObject index = new JsonObject();
                index.addProperty("dataset", getDatasetId());
                index.addProperty("total_count", totalEntries);
                index.add("entries", indexEntries);

                // Count by type
                Map<String, Integer> typeCounts = new LinkedHashMap<>();
                for (JsonElement e : indexEntries) {
                    // An entry without a type would be counted under unknown.
                    String type = e.getAsJsonObject().has("type") ? e.getAsJsonObject().get("type").getAsString() : "unknown";
                    typeCounts.merge(type, 1, Integer::sum);
                }
                JsonObject typeSummary = new JsonObject();
                typeCounts.entrySet().stream()
                        .sorted(Map.Entry.comparingByKey())
                        .forEach(entry -> typeSummary.addProperty(entry.getKey(), entry.getValue()));
                index.add("type_summary", typeSummary);

                // A failure writing the index is only logged; it is not added to errors, so it
                // does not change the error count returned.
                AtomicFileWriter.write(outputDir.resolve("index.json"), StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write recipe index", e);
            }
            // errors.json appears only when at least one recipe failed, so a clean run leaves no
            // stale-looking empty error file.
            if (!errors.isEmpty()) {
                try {
                    writeErrors(outputDir, errors, pretty);
                } catch (IOException e) {
                    MellaRa.LOGGER.error("Failed to write recipe errors", e);
                }
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        // The reported error count covers per-recipe failures only, not index or error-file write
        // failures.
        return new DumpResult(getDatasetId(), totalEntries, writtenFiles, errors.size(), duration, outputDir, errors);
    }

    /**
     * Builds the document shared by all groupings; failures in the result and type-specific parts
     * are stored as fields instead of thrown, so only a failure elsewhere aborts the recipe.
     */
    private JsonObject serializeRecipe(ResourceLocation id, Recipe<?> recipe, RegistryAccess registryAccess,
                                       String runTimestamp) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());
        json.addProperty("type", getRecipeTypeId(recipe));
        json.addProperty("group", recipe.m_6076_());
        // Records the runtime class name, so recipes that share a type id but use different
        // classes can still be told apart.
        json.addProperty("recipe_class", recipe.getClass().getName());

        // Result / output
        try {
            ItemStack resultStack = recipe.m_8043_(registryAccess);
            if (!resultStack.m_41619_()) {
                json.add("result", ItemStackSerializer.serialize(resultStack));
            }
        } catch (Exception e) {
            // Stored as result_error; the document then has no result field but is still written.
            json.addProperty("result_error", "Could not resolve result: " + e.getMessage());
        }

        // Ingredients
        JsonArray ingredients = new JsonArray();
        // Flat list in the order m_7527_ returns it, with empty slots kept as {"empty": true} so
        // positions stay aligned.
        for (Ingredient ingredient : recipe.m_7527_()) {
            ingredients.add(serializeIngredient(ingredient));
        }
        json.add("ingredients", ingredients);

        // Type-specific data
        try {
            // Shaped recipe pattern
            if (recipe instanceof ShapedRecipe shaped) {
                json.addProperty("width", shaped.m_44220_());
                json.addProperty("height", shaped.m_44221_());
                // m_7527_ for ShapedRecipe returns flat list row-major
                JsonArray pattern = new JsonArray();
                NonNullList<Ingredient> ings = shaped.m_7527_();
                // Rebuilds the grid from the row-major list with index row * width + col; for
                // width 3, row 1, col 2 reads index 5.
                for (int row = 0; row < shaped.m_44221_(); row++) {
                    JsonArray rowArr = new JsonArray();
                    for (int col = 0; col < shaped.m_44220_(); col++) {
                        int idx = row * shaped.m_44220_() + col;
                        // Cells past the end of the list and empty ingredients become JSON null,
                        // so the pattern is always height rows of width cells.
                        if (idx < ings.size() && !ings.get(idx).m_43947_()) {
                            rowArr.add(serializeIngredient(ings.get(idx)));
                        } else {
                            rowArr.add(JsonNull.INSTANCE);
                        }
                    }
                    pattern.add(rowArr);
                }
                json.add("pattern", pattern);
            }

            if (recipe instanceof ShapelessRecipe) {
                // Shapeless recipes carry only this flag; their ingredients are already in the
                // flat list.
                json.addProperty("shapeless", true);
            }

            // Cooking recipes
            if (recipe instanceof AbstractCookingRecipe cooking) {
                // Both values come straight from the cooking recipe and are written as numbers.
                json.addProperty("cooking_time", cooking.m_43753_());
                json.addProperty("experience", cooking.m_43750_());
            }

            // Smithing recipes
            if (recipe instanceof SmithingRecipe) {
                json.addProperty("smithing", true);
                if (recipe instanceof SmithingTransformRecipe) {
                    json.addProperty("smithing_type", "transform");
                    // Fields are read by name through ReflectionHelper, and a null result simply
                    // omits that key; an exception goes to the catch below, where keys added
                    // earlier are kept.
                    Ingredient template = ReflectionHelper.getField(recipe, "template", Ingredient.class);
                    Ingredient base = ReflectionHelper.getField(recipe, "base", Ingredient.class);
                    Ingredient addition = ReflectionHelper.getField(recipe, "addition", Ingredient.class);
                    if (template != null) json.add("template", serializeIngredient(template));
                    if (base != null) json.add("base", serializeIngredient(base));
                    if (addition != null) json.add("addition", serializeIngredient(addition));
                } else if (recipe instanceof SmithingTrimRecipe) {
                    json.addProperty("smithing_type", "trim");
                    // Trim recipes are read through the same three field names as transform
                    // recipes.
                    Ingredient template = ReflectionHelper.getField(recipe, "template", Ingredient.class);
                    Ingredient base = ReflectionHelper.getField(recipe, "base", Ingredient.class);
                    Ingredient addition = ReflectionHelper.getField(recipe, "addition", Ingredient.class);
                    if (template != null) json.add("template", serializeIngredient(template));
                    if (base != null) json.add("base", serializeIngredient(base));
                    if (addition != null) json.add("addition", serializeIngredient(addition));
                }
            }

            // Stonecutter / single-item recipes
            if (recipe instanceof SingleItemRecipe) {
                // Only flags are recorded here; the single input already appears in ingredients.
                json.addProperty("single_item_recipe", true);
                if (recipe instanceof StonecutterRecipe) {
                    json.addProperty("stonecutter", true);
                }
            }

        } catch (Exception e) {
            // Type-specific field access may fail for modded recipes — non-fatal
            json.addProperty("type_data_error", e.getMessage());
        }

        JsonObject meta = new JsonObject();
        // Every recipe in one run gets the same timestamp, the one passed into dump.
        meta.addProperty("dump_timestamp", runTimestamp);
        json.add("mellara_meta", meta);

        return json;
    }

    /**
     * An empty ingredient yields only {"empty": true} with no matching_items; otherwise each stack
     * from m_43908_ is serialized in order.
     */
    private JsonObject serializeIngredient(Ingredient ingredient) {
        JsonObject ing = new JsonObject();
        if (ingredient.m_43947_()) {
            ing.addProperty("empty", true);
            return ing;
        }

        JsonArray items = new JsonArray();
        for (ItemStack stack : ingredient.m_43908_()) {
            items.add(ItemStackSerializer.serialize(stack));
        }
        ing.add("matching_items", items);
        return ing;
    }

    private String getRecipeTypeId(Recipe<?> recipe) {
        // Uses the Forge registry key when the type is registered, otherwise falls back to the
        // type object's own toString.
        ResourceLocation typeId = ForgeRegistries.RECIPE_TYPES.getKey(recipe.m_6671_());
        return typeId != null ? typeId.toString() : recipe.m_6671_().toString();
    }

    /**
     * Errors are written in collection order, which follows the sorted recipe order, under a
     * total_errors count that equals the array length.
     */
    private void writeErrors(Path outputDir, List<DumpResult.DumpError> errors, boolean pretty) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("total_errors", errors.size());
        JsonArray arr = new JsonArray();
        errors.forEach(e -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getEntryId());
            o.addProperty("error", e.getMessage());
            o.addProperty("exception_type", e.getExceptionType());
            arr.add(o);
        });
        root.add("errors", arr);
        AtomicFileWriter.write(outputDir.resolve("errors.json"), StableJson.toStableJson(root, pretty));
    }
}
