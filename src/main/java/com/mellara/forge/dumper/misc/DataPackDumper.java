/*
 * Writes the server's pack repository state into a single data_packs.json. The file lists the
 * selected packs in selection order, then the remaining available packs marked inactive, and a
 * small index.json is written next to it. Both files are built and written inside one try, so a
 * failed data_packs.json write also skips the index and becomes the dataset's only DumpError. With
 * no server, or in a dry run, nothing is written.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.MellaRa;
import com.mellara.common.dump.DatasetDumper;
import com.mellara.common.dump.DumpFilter;
import com.mellara.common.dump.DumpResult;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.Pack;

/**
 * Dumps data pack information:
 * - Selected packs in load order (title, description, source, required flag)
 * - Available but disabled packs
 */
public class DataPackDumper implements DatasetDumper {
    
    @Override
    public String getDatasetId() {
        return "data_packs";
    }
    
    @Override
    public String getDescription() {
        return "All loaded data packs with IDs, titles, descriptions, and load order.";
    }
    
    @Override
    public List<String> getSupportedFilters() {
        return List.of();
    }

    @Override
    public boolean requiresWorldContext() {
        return true;
    }
    
    @Override
    public DumpResult dump(Path outputDir, DumpFilter filter, MinecraftServer server,
                           boolean pretty, boolean dryRun, String runTimestamp) {
        long startTime = System.currentTimeMillis();
        List<DumpResult.DumpError> errors = new ArrayList<>();
        
        if (server == null) {
            // Without a server there is no pack repository to read, so an empty result with a
            // duration of 0 is returned.
            return new DumpResult(getDatasetId(), 0, 0, 0, 0, outputDir, errors);
        }
        
        Collection<Pack> selectedPacks = server.m_129891_().m_10524_();
        Collection<Pack> availablePacks = server.m_129891_().m_10519_();
        
        // The available packs include the selected ones, so each pack is counted once.
        int totalEntries = availablePacks.size();
        int writtenFiles = 0;
        
        if (!dryRun) {
            try {
                JsonObject root = new JsonObject();
                root.addProperty("dataset", getDatasetId());
                
                JsonArray selectedArr = new JsonArray();
                // load_order follows the iteration order of the selected collection and starts at
                // 0, so the third selected pack gets 2.
                int order = 0;
                for (Pack pack : selectedPacks) {
                    JsonObject packJson = new JsonObject();
                    packJson.addProperty("id", pack.m_10446_());
                    packJson.addProperty("load_order", order++);
                    packJson.addProperty("active", true);
                    // Title and description share one try, so a throwing title also drops the
                    // description; source and required sit outside it.
                    try {
                        packJson.addProperty("title", pack.m_10429_().getString());
                        packJson.addProperty("description", pack.m_10442_().getString());
                    } catch (Exception ignored) {}
                    // Only IOException is caught around this block, so an exception from these
                    // accessors leaves dump instead of becoming a DumpError.
                    packJson.addProperty("source", pack.m_10453_().toString());
                    packJson.addProperty("required", pack.m_10449_());
                    selectedArr.add(packJson);
                }
                root.add("selected_packs", selectedArr);
                root.addProperty("selected_count", selectedPacks.size());
                
                // Selected packs are left out of the available list
                Set<String> selectedIds = new HashSet<>();
                // Packs are matched by ID string, so an available pack that shares an ID with a
                // selected one is skipped; e.g. 5 available packs with 2 selected give 3 entries
                // in available_packs.
                selectedPacks.forEach(p -> selectedIds.add(p.m_10446_()));
                
                JsonArray availableArr = new JsonArray();
                for (Pack pack : availablePacks) {
                    if (selectedIds.contains(pack.m_10446_())) continue;
                    JsonObject packJson = new JsonObject();
                    packJson.addProperty("id", pack.m_10446_());
                    packJson.addProperty("active", false);
                    try {
                        packJson.addProperty("title", pack.m_10429_().getString());
                        packJson.addProperty("description", pack.m_10442_().getString());
                    } catch (Exception ignored) {}
                    availableArr.add(packJson);
                }
                root.add("available_packs", availableArr);
                
                JsonObject meta = new JsonObject();
                meta.addProperty("dump_timestamp", runTimestamp);
                root.add("mellara_meta", meta);
                
                AtomicFileWriter.write(outputDir.resolve("data_packs.json"),
                    StableJson.toStableJson(root, pretty));
                // writtenFiles counts only data_packs.json; index.json is written but not counted.
                writtenFiles++;
                
                JsonObject index = new JsonObject();
                index.addProperty("dataset", getDatasetId());
                // The index's total_count is the selected count, while the returned DumpResult
                // reports every available pack, so the two numbers differ whenever any pack is not
                // selected.
                index.addProperty("total_count", selectedPacks.size());
                AtomicFileWriter.write(outputDir.resolve("index.json"),
                    StableJson.toStableJson(index, pretty));
                
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write data packs", e);
                // The dataset ID is used as the entry ID because the failure covers the whole
                // single file.
                errors.add(new DumpResult.DumpError(getDatasetId(), e.getMessage(), e.getClass().getSimpleName()));
            }
        }
        
        long duration = System.currentTimeMillis() - startTime;
        return new DumpResult(getDatasetId(), totalEntries, writtenFiles, errors.size(),
            duration, outputDir, errors);
    }
}
