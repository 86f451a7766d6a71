/*
 * Reads the potion mix and container mix lists held as static fields on PotionBrewing through
 * ReflectionHelper. It serialises each readable mix into a JSON array, one array per list. Both
 * arrays go into a single brewing_recipes.json, and a small index.json carries only the count.
 * Potion mixes record their potion ids and errors per mix, while container mixes record only class
 * names and skip failures silently. Nothing is written in a dry run or when no mix was read, and
 * the returned DumpResult holds the combined count and errors.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.MellaRa;
import com.mellara.common.dump.DatasetDumper;
import com.mellara.common.dump.DumpFilter;
import com.mellara.common.dump.DumpResult;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.ItemStackSerializer;
import com.mellara.common.util.ReflectionHelper;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps vanilla brewing recipes (potion and container mixes) from PotionBrewing.
 */
public class BrewingRecipeDumper implements DatasetDumper {
    
    @Override
    public String getDatasetId() {
        return "brewing_recipes";
    }
    
    @Override
    public String getDescription() {
        return "Vanilla potion brewing mixes and Forge-registered brewing recipes.";
    }
    
    @Override
    public List<String> getSupportedFilters() {
        // An empty list means this dataset declares no filters.
        return List.of();
    }
    
    @Override
    public boolean requiresWorldContext() {
        return false;
    }
    
    @Override
    public DumpResult dump(Path outputDir, DumpFilter filter, MinecraftServer server,
                          boolean pretty, boolean dryRun, String runTimestamp) {
        // The duration reported spans both reflective reads and the file writes.
        long startTime = System.currentTimeMillis();
        List<DumpResult.DumpError> errors = new ArrayList<>();
        int totalEntries = 0;
        int writtenFiles = 0;
        
        // Collect from PotionBrewing
        JsonArray potionMixes = new JsonArray();
        JsonArray containerMixes = new JsonArray();
        
        try {
            // Access internal lists via reflection
            List<?> mixes = ReflectionHelper.getStaticField(PotionBrewing.class, "POTION_MIXES", List.class);
            if (mixes != null) {
                for (Object mix : mixes) {
                    try {
                        // PotionBrewing.Mix fields: from, ingredient, to
                        Potion from = ReflectionHelper.getField(mix, "from", Potion.class);
                        Ingredient ingredient = ReflectionHelper.getField(mix, "ingredient", Ingredient.class);
                        Potion to = ReflectionHelper.getField(mix, "to", Potion.class);
                        
                        // A mix whose from or to potion reads as null is skipped without an error
                        // and is not counted.
                        if (from != null && to != null) {
                            JsonObject mixJson = new JsonObject();
                            ResourceLocation fromId = ForgeRegistries.POTIONS.getKey(from);
                            ResourceLocation toId = ForgeRegistries.POTIONS.getKey(to);
                            
                            // A potion missing from the Forge potion registry is written as
                            // "unknown" rather than failing the mix.
                            mixJson.addProperty("from", fromId != null ? fromId.toString() : "unknown");
                            mixJson.addProperty("to", toId != null ? toId.toString() : "unknown");
                            
                            // The ingredient key is omitted for a null ingredient or one where
                            // m_43947_ is true; otherwise every stack from m_43908_ is serialised
                            // in order.
                            if (ingredient != null && !ingredient.m_43947_()) {
                                JsonArray ingItems = new JsonArray();
                                for (ItemStack stack : ingredient.m_43908_()) {
                                    ingItems.add(ItemStackSerializer.serialize(stack));
                                }
                                mixJson.add("ingredient", ingItems);
                            }
                            
                            potionMixes.add(mixJson);
                            // Counted only after the mix is added to the array, so the counter
                            // matches the number of written potion mix objects.
                            totalEntries++;
                        }
                    } catch (Exception e) {
                        // Each failed mix adds its own error, all sharing the id "potion_mix", so
                        // several failures give several identical-looking ids.
                        errors.add(new DumpResult.DumpError("potion_mix", e.getMessage(), e.getClass().getSimpleName()));
                    }
                }
            }
        } catch (Exception e) {
            MellaRa.LOGGER.warn("Failed to access vanilla potion mixes: {}", e.getMessage());
            errors.add(new DumpResult.DumpError("potion_mixes", e.getMessage(), e.getClass().getSimpleName()));
        }
        
        // Also check container mixes
        try {
            List<?> containers = ReflectionHelper.getStaticField(PotionBrewing.class, "CONTAINER_MIXES", List.class);
            if (containers != null) {
                for (Object mix : containers) {
                    try {
                        // from and to are read as plain Object, so only their simple class names
                        // are recorded, not any registry id.
                        Object from = ReflectionHelper.getField(mix, "from", Object.class);
                        Ingredient ingredient = ReflectionHelper.getField(mix, "ingredient", Ingredient.class);
                        Object to = ReflectionHelper.getField(mix, "to", Object.class);
                        
                        JsonObject mixJson = new JsonObject();
                        mixJson.addProperty("type", "container");
                        mixJson.addProperty("from_class", from != null ? from.getClass().getSimpleName() : "unknown");
                        mixJson.addProperty("to_class", to != null ? to.getClass().getSimpleName() : "unknown");
                        
                        if (ingredient != null && !ingredient.m_43947_()) {
                            JsonArray ingItems = new JsonArray();
                            for (ItemStack stack : ingredient.m_43908_()) {
                                ingItems.add(ItemStackSerializer.serialize(stack));
                            }
                            mixJson.add("ingredient", ingItems);
                        }
                        
                        containerMixes.add(mixJson);
                        // Container mixes share the same totalEntries counter: 40 potion mixes
                        // plus 3 container mixes give a total_count of 43.
                        totalEntries++;
                    } catch (Exception e) {
                        // Skip container mixes that can't be read
                    }
                }
            }
        } catch (Exception e) {
            // A failure to read the container list is only debug-logged and never reaches the
            // returned errors.
            MellaRa.LOGGER.debug("Failed to access container mixes: {}", e.getMessage());
        }
        
        // Write output
        if (!dryRun && totalEntries > 0) {
            try {
                JsonObject root = new JsonObject();
                root.addProperty("dataset", getDatasetId());
                root.addProperty("total_potion_mixes", potionMixes.size());
                root.addProperty("total_container_mixes", containerMixes.size());
                root.addProperty("total_count", totalEntries);
                root.add("potion_mixes", potionMixes);
                root.add("container_mixes", containerMixes);
                
                JsonObject meta = new JsonObject();
                meta.addProperty("dump_timestamp", runTimestamp);
                root.add("mellara_meta", meta);
                
                AtomicFileWriter.write(outputDir.resolve("brewing_recipes.json"), 
                    StableJson.toStableJson(root, pretty));
                // writtenFiles counts only brewing_recipes.json; the index written next is not
                // counted, so a full success reports 1.
                writtenFiles++;
                
                JsonObject index = new JsonObject();
                index.addProperty("dataset", getDatasetId());
                index.addProperty("total_count", totalEntries);
                AtomicFileWriter.write(outputDir.resolve("index.json"), 
                    StableJson.toStableJson(index, pretty));
                    
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write brewing recipes", e);
                // An IOException from either write lands here. If brewing_recipes.json was already
                // written and index.json failed, writtenFiles stays 1 and the error is recorded
                // under the dataset id.
                errors.add(new DumpResult.DumpError(getDatasetId(), e.getMessage(), e.getClass().getSimpleName()));
            }
        }
        
        long duration = System.currentTimeMillis() - startTime;
        // totalEntries counts mixes read, not files, so it can be non-zero in a dry run while
        // writtenFiles is 0.
        return new DumpResult(getDatasetId(), totalEntries, writtenFiles, errors.size(),
            duration, outputDir, errors);
    }
}
