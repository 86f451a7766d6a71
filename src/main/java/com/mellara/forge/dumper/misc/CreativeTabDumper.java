/*
 * Exports each creative mode tab from the built-in registry as its own JSON file, plus an
 * index.json that lists them. dump copies the registry entries into a list and sorts them by ID
 * string. For each tab it builds the JSON, writes it atomically under a namespace folder and adds
 * a shorter entry to the index array; the index is written once, after the loop. A failing
 * optional field is simply left out, while any other failure records a DumpError for that tab and
 * the loop moves on.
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
import com.mellara.common.util.PathSanitizer;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps all creative tabs with:
 * - Resource location (ID)
 * - Display name (localized)
 * - Icon item stack (serialized)
 * - List of the item IDs shown in the tab
 */
public class CreativeTabDumper implements DatasetDumper {
    
    @Override
    public String getDatasetId() {
        return "creative_tabs";
    }
    
    @Override
    public String getDescription() {
        return "All creative mode tabs with icon and item lists.";
    }
    
    @Override
    public List<String> getSupportedFilters() {
        // Creative tabs are always exported regardless of filter
        return List.of();
    }

    @Override
    public boolean requiresWorldContext() {
        return false;
    }

    @Override
    public boolean isMainThreadOnly() {
        return true;
    }
    
    @Override
    public DumpResult dump(Path outputDir, DumpFilter filter, MinecraftServer server,
                           boolean pretty, boolean dryRun, String runTimestamp) {
        long startTime = System.currentTimeMillis();
        List<DumpResult.DumpError> errors = new ArrayList<>();
        
        int totalEntries = 0;
        int writtenFiles = 0;
        
        JsonArray indexEntries = new JsonArray();
        
        List<Map.Entry<ResourceLocation, CreativeModeTab>> tabs = new ArrayList<>();
        // Entries are copied into a list so they can be sorted; sorting by the full
        // "namespace:path" string makes the order independent of registry iteration, e.g. "a:z"
        // comes before "b:a" because the namespace is compared first.
        BuiltInRegistries.f_279662_.m_6579_().forEach(entry -> {
            tabs.add(Map.entry(entry.getKey().m_135782_(), entry.getValue()));
        });
        tabs.sort(Comparator.comparing(e -> e.getKey().toString()));
        
        for (Map.Entry<ResourceLocation, CreativeModeTab> entry : tabs) {
            ResourceLocation id = entry.getKey();
            CreativeModeTab tab = entry.getValue();
            // Every tab is counted here, in a dry run too, and also when its file later fails to
            // write.
            totalEntries++;

            // All tabs are exported; the namespace/path_contains filters do not apply here.

            if (dryRun) {
                // A dry run records only the ID and skips every write, index.json included, so the
                // returned counts are its only output.
                JsonObject ie = new JsonObject();
                ie.addProperty("id", id.toString());
                indexEntries.add(ie);
                continue;
            }
            
            try {
                JsonObject json = new JsonObject();
                json.addProperty("id", id.toString());
                json.addProperty("namespace", id.m_135827_());
                json.addProperty("path", id.m_135815_());
                
                // Each optional field has its own try, so one accessor that throws drops only that
                // property, not the whole tab.
                try {
                    String displayName = tab.m_40786_().getString();
                    json.addProperty("display_name", displayName);
                } catch (Exception ignored) {}
                
                try {
                    ItemStack icon = tab.m_40787_();
                    // The icon is serialized only when m_41619_ returns false; otherwise the icon
                    // key is absent.
                    if (!icon.m_41619_()) {
                        json.add("icon", ItemStackSerializer.serialize(icon));
                    }
                } catch (Exception ignored) {}
                
                try {
                    Collection<ItemStack> displayItems = tab.m_260957_();
                    // item_count is the size of the whole collection, while items keeps only
                    // stacks whose item has a registry key, duplicates included; e.g. three
                    // stacks, one without a key, give item_count 3 and two IDs.
                    json.addProperty("item_count", displayItems.size());
                    
                    JsonArray itemIds = new JsonArray();
                    for (ItemStack stack : displayItems) {
                        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                        if (itemId != null) {
                            itemIds.add(itemId.toString());
                        }
                    }
                    json.add("items", itemIds);
                } catch (Exception e) {
                    // If enumeration throws partway, item_count may already be set while items is
                    // never added; items_note carries the exception message instead.
                    json.addProperty("items_note", "Could not enumerate tab contents: " + e.getMessage());
                }
                
                JsonObject meta = new JsonObject();
                meta.addProperty("dump_timestamp", runTimestamp);
                json.add("mellara_meta", meta);
                
                String content = StableJson.toStableJson(json, pretty);
                // Output goes to outputDir/<namespace>/<path>.json built from the sanitized parts,
                // so each namespace gets its own folder.
                Path filePath = outputDir
                    .resolve(PathSanitizer.sanitize(id.m_135827_()))
                    .resolve(PathSanitizer.sanitize(id.m_135815_()) + ".json");
                AtomicFileWriter.write(filePath, content);
                writtenFiles++;
                
                // The index entry is built only after a successful write, so a tab whose write
                // failed still counts in totalEntries and errors but is missing from the index.
                JsonObject ie = new JsonObject();
                ie.addProperty("id", id.toString());
                ie.addProperty("namespace", id.m_135827_());
                // Both accessors share one try, so if the display name throws, item_count is
                // skipped as well.
                try {
                    ie.addProperty("display_name", tab.m_40786_().getString());
                    ie.addProperty("item_count", tab.m_260957_().size());
                } catch (Exception ignored) {}
                indexEntries.add(ie);
                
            } catch (Exception e) {
                // Any other failure for this tab is logged and recorded with the exception's
                // simple class name; the loop then continues with the next tab.
                MellaRa.LOGGER.error("Failed to dump creative tab: {}", id, e);
                errors.add(new DumpResult.DumpError(id.toString(), e.getMessage(),
                    e.getClass().getSimpleName()));
            }
        }
        
        if (!dryRun) {
            try {
                JsonObject index = new JsonObject();
                index.addProperty("dataset", getDatasetId());
                index.addProperty("total_count", totalEntries);
                index.add("entries", indexEntries);
                // A failed index write is only logged and never added to errors, so the returned
                // error count covers per-tab failures only.
                AtomicFileWriter.write(outputDir.resolve("index.json"),
                    StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write creative tabs index", e);
            }
        }
        
        long duration = System.currentTimeMillis() - startTime;
        return new DumpResult(getDatasetId(), totalEntries, writtenFiles, errors.size(),
            duration, outputDir, errors);
    }
}
