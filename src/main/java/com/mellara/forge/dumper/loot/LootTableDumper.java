/*
 * Exports every loot table the running server knows, after the filter, as JSON files. dump sorts
 * the ids, then for each one builds a record of metadata plus the pools, functions and other
 * top-level fields that LootTableSerializer produces, and writes that same content twice: once
 * under by_namespace and once under a by_path folder chosen by guessCategoryFromPath. A short
 * entry per table goes into an in-memory index, which is written after the loop with per-category
 * counts, along with errors.json when any table failed. Dry runs only count and index ids and
 * write nothing.
 */
package com.mellara.forge.dumper.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellara.MellaRa;
import com.mellara.common.dump.DatasetDumper;
import com.mellara.common.dump.DumpFilter;
import com.mellara.common.dump.DumpResult;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.PathSanitizer;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.LootDataType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Dumper for loot tables with comprehensive serialization.
 * 
 * Full serialization includes:
 * - Pools with entries
 * - Conditions (killed_by_player, random_chance, etc.)
 * - Functions (set_count, enchant_randomly, etc.)
 * - Nested references
 * - Loot table type
 * 
 * Uses Minecraft's loot Gson; when that fails, only metadata is captured.
 */
public class LootTableDumper implements DatasetDumper {
    
    @Override
    public String getDatasetId() {
        return "loot_tables";
    }
    
    @Override
    public String getDescription() {
        return "All loot tables with full pool/entry/condition/function data (vanilla + datapacks + modded). Organized by namespace and path segments.";
    }
    
    /**
     * Callers read these filter names, but the matching itself happens in
     * DumpFilter.matchesResourceLocation.
     */
    @Override
    public List<String> getSupportedFilters() {
        return List.of("namespace", "path_contains");
    }
    
    @Override
    public boolean requiresWorldContext() {
        return true;
    }
    
    /**
     * Returning true asks the caller to run dump on the server thread, where it reads the server's
     * live loot data.
     */
    @Override
    public boolean isMainThreadOnly() {
        return true;
    }
    
    @Override
    public DumpResult dump(Path outputDir, DumpFilter filter, MinecraftServer server, 
                           boolean pretty, boolean dryRun, String runTimestamp) {
        // Taken before the null check so even the early return reports an elapsed time.
        long startTime = System.currentTimeMillis();
        List<DumpResult.DumpError> errors = new ArrayList<>();
        int totalEntries = 0;
        int writtenFiles = 0;
        
        // A missing server yields an empty result with zero counts and no files, even though
        // requiresWorldContext asks for one.
        if (server == null) {
            return new DumpResult(getDatasetId(), 0, 0, 0, 
                System.currentTimeMillis() - startTime, outputDir, errors);
        }
        
        // Filled during the loop and written only at the end, so index.json lists just the tables
        // that succeeded, or every matched id in a dry run.
        JsonArray indexEntries = new JsonArray();
        
        // Iterate over loot tables
        LootDataManager lootData = server.m_278653_();
        // Copied into a list so the ids can be sorted before any output is produced.
        List<ResourceLocation> lootTableIds = new ArrayList<>();
        
        // Collect loot table IDs
        lootData.m_278706_(LootDataType.f_278413_).forEach(lootTableIds::add);
        // Sorting by the full "namespace:path" string makes the order of the index and of the
        // errors the same on every run, for example "a:x" before "minecraft:blocks/stone".
        lootTableIds.sort(Comparator.comparing(ResourceLocation::toString));
        
        for (ResourceLocation id : lootTableIds) {
            // Tables rejected by the filter are skipped before counting, so they appear nowhere in
            // the result.
            if (!filter.matchesResourceLocation(id)) continue;
            
            // Counted before the dry-run branch and before any failure, so total_count includes
            // tables that later land in errors.
            totalEntries++;
            
            // A dry run records only the id and the guessed category, and never looks up the table
            // itself.
            if (dryRun) {
                JsonObject ie = new JsonObject();
                ie.addProperty("id", id.toString());
                ie.addProperty("type", guessCategoryFromPath(id));
                indexEntries.add(ie);
                continue;
            }
            
            try {
                // Any exception from here until the index entry is added sends this table to the
                // catch block below.
                LootTable table = lootData.m_278676_(id);
                
                // Build comprehensive JSON
                JsonObject json = new JsonObject();
                json.addProperty("id", id.toString());
                json.addProperty("namespace", id.m_135827_());
                json.addProperty("path", id.m_135815_());
                
                // Categorize by path
                String pathCategory = guessCategoryFromPath(id);
                json.addProperty("type_guess", pathCategory);
                
                // Loot table class info
                json.addProperty("loot_table_class", table.getClass().getName());
                // Only the string form of the m_79122_() value is stored.
                json.addProperty("param_set", table.m_79122_().toString());
                
                // Try full serialization using LootTableSerializer
                JsonElement fullData = LootTableSerializer.serialize(table);
                
                // LootTableSerializer.serialize returns null when both its cached and its freshly
                // built Gson fail, so this else branch is the metadata-only record.
                if (fullData != null && fullData.isJsonObject()) {
                    JsonObject fullObj = fullData.getAsJsonObject();
                    
                    // Extract and normalize key fields for easier consumption
                    // Copy 'pools' array to top level
                    if (fullObj.has("pools")) {
                        json.add("pools", fullObj.get("pools"));
                    }
                    
                    // Copy 'functions' array to top level
                    if (fullObj.has("functions")) {
                        json.add("functions", fullObj.get("functions"));
                    }
                    
                    // Add loot table type if present
                    if (fullObj.has("type")) {
                        // getAsString throws if "type" is not a primitive, which fails the whole
                        // table through the outer catch.
                        json.addProperty("loot_table_type", fullObj.get("type").getAsString());
                    }
                    
                    // Include any other top-level fields
                    for (Map.Entry<String, JsonElement> entry : fullObj.entrySet()) {
                        String key = entry.getKey();
                        // The three keys already copied above are skipped; every other key k is
                        // stored as "raw_k", so it cannot overwrite the dumper's own keys such as
                        // "id" or "path".
                        if (!key.equals("pools") && !key.equals("functions") && !key.equals("type")) {
                            json.add("raw_" + key, entry.getValue());
                        }
                    }
                    
                    json.addProperty("serialization_method", "gson");
                    
                } else {
                    // Fallback: We couldn't get full serialization
                    json.addProperty("serialization_method", "metadata_only");
                    // Pools and functions are absent in this case, and the index entry below gets
                    // no pool_count.
                    json.addProperty("serialization_note", "Full loot table serialization unavailable. Only metadata captured.");
                }
                
                JsonObject meta = new JsonObject();
                // Every file from one run carries the same runTimestamp.
                meta.addProperty("dump_timestamp", runTimestamp);
                json.add("mellara_meta", meta);
                
                // Serialized once and reused for both copies, so the two files are identical byte
                // for byte.
                String content = StableJson.toStableJson(json, pretty);
                
                // Write to by_namespace/
                Path byNsPath = outputDir.resolve("by_namespace")
                    .resolve(PathSanitizer.sanitize(id.m_135827_()))
                    .resolve(PathSanitizer.sanitize(id.m_135815_()) + ".json");
                
                AtomicFileWriter.write(byNsPath, content);
                // Counted per file, so one fully successful table adds 2; if the second write
                // fails, this first file stays counted while the table is still recorded as an
                // error.
                writtenFiles++;
                
                // Write to by_path/ using category
                Path byPathFile = outputDir.resolve("by_path")
                    .resolve(pathCategory)
                    .resolve(PathSanitizer.sanitize(id.m_135827_()))
                    .resolve(PathSanitizer.sanitize(id.m_135815_()) + ".json");
                
                // For minecraft:chests/x, this copy goes under by_path/chests/minecraft, beside
                // the by_namespace/minecraft copy.
                AtomicFileWriter.write(byPathFile, content);
                writtenFiles++;
                
                // Built only after both writes succeed, so a table that failed to write never
                // appears in the index.
                JsonObject ie = new JsonObject();
                ie.addProperty("id", id.toString());
                ie.addProperty("namespace", id.m_135827_());
                ie.addProperty("type", pathCategory);
                
                // Extract pool count if we have full data
                if (fullData != null && fullData.isJsonObject()) {
                    JsonObject fullObj = fullData.getAsJsonObject();
                    // pool_count is set only when serialization produced a "pools" array.
                    if (fullObj.has("pools") && fullObj.get("pools").isJsonArray()) {
                        ie.addProperty("pool_count", fullObj.getAsJsonArray("pools").size());
                    }
                }
                
                indexEntries.add(ie);
                
            } catch (Exception e) {
                MellaRa.LOGGER.error("Failed to dump loot table: {}", id, e);
                // Errors are collected rather than rethrown, so one bad table does not stop the
                // rest of the dump.
                errors.add(new DumpResult.DumpError(id.toString(), e.getMessage(), e.getClass().getSimpleName()));
            }
        }
        
        // Dry runs return only counts; no index or errors file is written.
        if (!dryRun) {
            // Write index
            try {
                JsonObject index = new JsonObject();
                index.addProperty("dataset", getDatasetId());
                index.addProperty("total_count", totalEntries);
                index.add("entries", indexEntries);
                
                // Group by category
                Map<String, Integer> categoryCounts = new LinkedHashMap<>();
                for (JsonElement e : indexEntries) {
                    // An entry without "type" is counted under "unknown".
                    String type = e.getAsJsonObject().has("type") ? e.getAsJsonObject().get("type").getAsString() : "unknown";
                    categoryCounts.merge(type, 1, Integer::sum);
                }
                JsonObject categorySummary = new JsonObject();
                // Sorting by key gives an alphabetical summary whatever order the categories were
                // first met, for example {"blocks":3,"chests":1,"other":2}.
                categoryCounts.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> categorySummary.addProperty(entry.getKey(), entry.getValue()));
                index.add("category_summary", categorySummary);
                
                // A failure here is only logged; it is neither added to errors nor reflected in
                // the returned counts.
                AtomicFileWriter.write(outputDir.resolve("index.json"), StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write loot table index", e);
            }
            
            // Write errors
            if (!errors.isEmpty()) {
                try {
                    JsonObject root = new JsonObject();
                    root.addProperty("total_errors", errors.size());
                    JsonArray arr = new JsonArray();
                    errors.forEach(err -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", err.getEntryId());
                        o.addProperty("error", err.getMessage());
                        o.addProperty("exception_type", err.getExceptionType());
                        arr.add(o);
                    });
                    root.add("errors", arr);
                    // errors.json is written only when at least one table failed, so a clean run
                    // leaves no such file.
                    AtomicFileWriter.write(outputDir.resolve("errors.json"), StableJson.toStableJson(root, pretty));
                } catch (IOException e) {
                    MellaRa.LOGGER.error("Failed to write loot table errors", e);
                }
            }
        }
        
        long duration = System.currentTimeMillis() - startTime;
        // writtenFiles counts files, about twice the number of tables, while totalEntries counts
        // matched tables.
        return new DumpResult(getDatasetId(), totalEntries, writtenFiles, errors.size(), duration, outputDir, errors);
    }
    
    /**
     * Guess category from path segments.
     */
    private String guessCategoryFromPath(ResourceLocation id) {
        // Matching is a case-sensitive prefix test that includes the slash, and the first match
        // wins: "blocks/oak_log" gives "blocks", while "block/x" or a bare "entities" gives
        // "other".
        String path = id.m_135815_();
        
        if (path.startsWith("blocks/")) return "blocks";
        if (path.startsWith("entities/")) return "entities";
        if (path.startsWith("chests/")) return "chests";
        if (path.startsWith("gameplay/")) return "gameplay";
        if (path.startsWith("archaeology/")) return "archaeology";
        
        return "other";
    }
}
