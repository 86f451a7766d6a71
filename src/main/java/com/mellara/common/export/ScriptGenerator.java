/*
 * Builds KubeJS or CraftTweaker script text from recipe queries over a GameDataIndex and writes it
 * to a file. Each generator asks RecipeQuery for its data, filtered by namespace. It then appends
 * a header and one line per result to a StringBuilder and hands the whole text to AtomicFileWriter
 * in one call. Every generated statement is written as a comment, so the script changes nothing
 * until someone uncomments lines.
 */
package com.mellara.common.export;

import com.mellara.common.analysis.GameDataIndex;
import com.mellara.common.analysis.queries.RecipeQuery;
import com.mellara.common.io.AtomicFileWriter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Generates KubeJS/CraftTweaker scripts from analysis results.
 */
public class ScriptGenerator {

    /**
     * Selects the script dialect; the generators test only for KUBEJS, so any other value, null
     * included, produces CraftTweaker text.
     */
    public enum Format {
        KUBEJS,
        CRAFTTWEAKER
    }

    /**
     * Generate a script to remove orphan items (no recipe output).
     */
    public static void generateOrphanItemsScript(GameDataIndex index, Path outputPath,
                                                  Format format, String namespace) throws IOException {
        // The namespace is passed through unchanged; which items count as having no producing
        // recipe is decided entirely by RecipeQuery.
        List<ResourceLocation> orphans = RecipeQuery.itemsWithNoRecipe(index, namespace);

        StringBuilder sb = new StringBuilder();
        if (format == Format.KUBEJS) {
            sb.append("// Pack Master - Orphan Items Script (KubeJS)\n");
            sb.append("// Items that have no recipe producing them.\n");
            sb.append("// Uncomment lines to hide these items from JEI/REI.\n\n");
            sb.append("ServerEvents.recipes(event => {\n");
            // One commented removal per orphan, in list order; an empty list still yields the
            // header and an empty recipes handler.
            for (ResourceLocation id : orphans) {
                sb.append("  // event.remove({ output: '").append(id).append("' });\n");
            }
            sb.append("});\n");
        } else {
            sb.append("// Pack Master - Orphan Items Script (CraftTweaker)\n");
            sb.append("// Items that have no recipe producing them.\n\n");
            for (ResourceLocation id : orphans) {
                sb.append("// <recipetype:minecraft:crafting>.removeByOutput(<item:")
                  .append(id).append(">);\n");
            }
        }

        AtomicFileWriter.write(outputPath, sb.toString());
    }

    /**
     * Generate a script to find duplicate recipe outputs.
     */
    public static void generateDuplicateRecipesScript(GameDataIndex index, Path outputPath,
                                                       Format format, String namespace) throws IOException {
        // Maps each output item to the ids of the recipes that produce it; groups are written in
        // the map's iteration order.
        Map<ResourceLocation, List<ResourceLocation>> duplicates =
                RecipeQuery.duplicateRecipeOutputs(index, namespace);

        StringBuilder sb = new StringBuilder();
        if (format == Format.KUBEJS) {
            sb.append("// Pack Master - Duplicate Recipe Outputs (KubeJS)\n");
            sb.append("// Items with multiple recipes producing them.\n");
            sb.append("// Uncomment to remove specific duplicate recipes.\n\n");
            sb.append("ServerEvents.recipes(event => {\n");
            for (var entry : duplicates.entrySet()) {
                // The printed count is the list size, so an item made by three recipes gets a "has
                // 3 recipes" line followed by three removal lines.
                sb.append("  // ").append(entry.getKey()).append(" has ")
                  .append(entry.getValue().size()).append(" recipes:\n");
                for (ResourceLocation recipeId : entry.getValue()) {
                    sb.append("  // event.remove({ id: '").append(recipeId).append("' });\n");
                }
                // A blank line separates one item's group from the next inside the handler.
                sb.append("\n");
            }
            sb.append("});\n");
        } else {
            sb.append("// Pack Master - Duplicate Recipe Outputs (CraftTweaker)\n\n");
            for (var entry : duplicates.entrySet()) {
                sb.append("// ").append(entry.getKey()).append(" has ")
                  .append(entry.getValue().size()).append(" recipes:\n");
                for (ResourceLocation recipeId : entry.getValue()) {
                    // Removal here is by recipe name, with the id in double quotes, whereas the
                    // orphan script removes by output item.
                    sb.append("// <recipetype:minecraft:crafting>.removeByName(\"")
                      .append(recipeId).append("\");\n");
                }
                sb.append("\n");
            }
        }

        AtomicFileWriter.write(outputPath, sb.toString());
    }
}
