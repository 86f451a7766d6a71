/*
 * Exports each advancement the server holds, after the filter, as one JSON file per id, plus
 * index.json and, when needed, errors.json. dump gathers and sorts the advancements and hands each
 * one to serializeAdvancement. That method turns display data, parent, criteria, requirements,
 * rewards and children into a JSON object, which dump writes before appending a short entry to an
 * in-memory index. After the loop the index is written with per-namespace counts, and writeErrors
 * records any failures. Reward fields are read by field name through ReflectionHelper, and dry
 * runs only count and index ids.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.advancements.critereon.SerializationContext;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.world.item.ItemStack;

/**
 * Dumper for advancements (achievements).
 * 
 * Extracts comprehensive advancement graph:
 * - Display info (title, description, icon, frame type)
 * - Parent/child relationships (advancement tree)
 * - Requirements (criteria lists)
 * - Rewards (xp, loot, recipes, function)
 */
public class AdvancementDumper implements DatasetDumper {
    
    @Override
    public String getDatasetId() {
        return "advancements";
    }
    
    @Override
    public String getDescription() {
        return "All registered advancements with full criteria, rewards, and display info (vanilla + datapacks + modded).";
    }
    
    /**
     * These names are reported to callers; the matching itself is done by
     * DumpFilter.matchesResourceLocation on each advancement id.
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
     * Returning true asks the caller to run dump on the server thread, since it walks the live
     * advancement set.
     */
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
        
        // A missing server produces an empty result with zero counts and no files.
        if (server == null) {
            return new DumpResult(getDatasetId(), 0, 0, 0,
                System.currentTimeMillis() - startTime, outputDir, errors);
        }
        
        ServerAdvancementManager advManager = server.m_129889_();
        // Holds one entry per advancement that was dumped successfully, or per matched id in a dry
        // run; it is written only after the loop.
        JsonArray indexEntries = new JsonArray();
        
        // Collect all advancements
        List<Advancement> advancements = new ArrayList<>();
        // Copied into a list so it can be sorted by id; the sort fixes the order of index entries
        // and errors from run to run.
        advManager.m_136028_().forEach(advancements::add);
        
        // Sort by ID for stability
        advancements.sort(Comparator.comparing(a -> a.m_138327_().toString()));
        
        for (Advancement advancement : advancements) {
            ResourceLocation id = advancement.m_138327_();
            
            // Advancements rejected by the filter are not counted and leave no trace in the
            // output.
            if (!filter.matchesResourceLocation(id)) {
                continue;
            }
            
            // Counted before serializing, so total_count also includes advancements that end up in
            // errors.
            totalEntries++;
            
            // A dry run indexes only the id, and no files are written, not even index.json.
            if (dryRun) {
                JsonObject ie = new JsonObject();
                ie.addProperty("id", id.toString());
                indexEntries.add(ie);
                continue;
            }
            
            try {
                JsonObject json = serializeAdvancement(advancement, server, runTimestamp);
                String content = StableJson.toStableJson(json, pretty);
                
                // Determine output path
                Path filePath = outputDir.resolve(PathSanitizer.sanitize(id.m_135827_()))
                    .resolve(PathSanitizer.sanitize(id.m_135815_()) + ".json");
                
                // The layout is flat, one file per advancement under its sanitized namespace
                // folder, unlike the two-copy layout of the loot dumper.
                AtomicFileWriter.write(filePath, content);
                // Incremented only after the write returns, so a failed write is not counted as a
                // file.
                writtenFiles++;
                
                JsonObject ie = new JsonObject();
                ie.addProperty("id", id.toString());
                ie.addProperty("namespace", id.m_135827_());
                
                // Include display info if present
                DisplayInfo display = advancement.m_138320_();
                // Advancements without display info get an index entry with no title or frame.
                if (display != null) {
                    // Title and frame are best effort; if the title fails, no frame is added
                    // either, but the entry itself is still indexed.
                    try {
                        ie.addProperty("title", display.m_14977_().getString());
                        ie.addProperty("frame", display.m_14992_().m_15548_());
                    } catch (Exception e) {
                        // Skip if translation unavailable
                    }
                }
                
                // Include criteria count
                ie.addProperty("criteria_count", advancement.m_138325_().size());
                
                indexEntries.add(ie);
                
            } catch (Exception e) {
                MellaRa.LOGGER.error("Failed to dump advancement: {}", id, e);
                errors.add(new DumpResult.DumpError(id.toString(), e.getMessage(), e.getClass().getSimpleName()));
            }
        }
        
        if (!dryRun) {
            // Write index
            try {
                JsonObject index = new JsonObject();
                index.addProperty("dataset", getDatasetId());
                index.addProperty("total_count", totalEntries);
                index.add("entries", indexEntries);
                
                // Group by namespace for summary
                Map<String, Integer> nsCounts = new LinkedHashMap<>();
                for (JsonElement e : indexEntries) {
                    // Each entry added outside a dry run carries a namespace; the "unknown" key is
                    // only a fallback.
                    String ns = e.getAsJsonObject().has("namespace") ? e.getAsJsonObject().get("namespace").getAsString() : "unknown";
                    nsCounts.merge(ns, 1, Integer::sum);
                }
                JsonObject nsSummary = new JsonObject();
                // Sorted by key, so with two "b" entries and one "a" entry the summary reads
                // {"a":1,"b":2} regardless of the order they were met.
                nsCounts.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> nsSummary.addProperty(entry.getKey(), entry.getValue()));
                index.add("namespace_summary", nsSummary);
                
                // A failed index write is only logged; it does not change the returned error
                // count.
                AtomicFileWriter.write(outputDir.resolve("index.json"), StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write advancement index", e);
            }
            
            // Write errors if any
            if (!errors.isEmpty()) {
                try {
                    // The IOException that writeErrors declares is caught here and only logged.
                    writeErrors(outputDir, errors, pretty);
                } catch (IOException e) {
                    MellaRa.LOGGER.error("Failed to write advancement errors", e);
                }
            }
        }
        
        long duration = System.currentTimeMillis() - startTime;
        return new DumpResult(getDatasetId(), totalEntries, writtenFiles, errors.size(), duration,
            outputDir, errors);
    }
    
    /**
     * Builds the full record for one advancement; exceptions from the parts not guarded below,
     * such as the frame, criteria map or requirements, propagate to dump and fail the whole
     * advancement.
     */
    private JsonObject serializeAdvancement(Advancement advancement, MinecraftServer server, String runTimestamp) {
        ResourceLocation id = advancement.m_138327_();
        
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());
        
        // Display info
        DisplayInfo display = advancement.m_138320_();
        if (display != null) {
            JsonObject displayJson = new JsonObject();
            
            // If the title succeeds and the description throws, the title is kept and only the
            // description is missing.
            try {
                displayJson.addProperty("title", display.m_14977_().getString());
                displayJson.addProperty("description", display.m_14985_().getString());
            } catch (Exception e) {
                // Skip translation failures
            }
            
            // These four fields are read without a guard, so an exception here fails the whole
            // advancement.
            displayJson.addProperty("frame", display.m_14992_().m_15548_());
            displayJson.addProperty("show_toast", display.m_14995_());
            displayJson.addProperty("announce_to_chat", display.m_14996_());
            displayJson.addProperty("hidden", display.m_14997_());
            
            // Icon (item)
            try {
                ItemStack icon = display.m_14990_();
                // The icon is added only when m_41619_() is false; any error from the serializer
                // just leaves the icon out.
                if (!icon.m_41619_()) {
                    displayJson.add("icon", ItemStackSerializer.serialize(icon));
                }
            } catch (Exception e) {
                // Skip icon serialization errors
            }
            
            // Background texture
            try {
                ResourceLocation background = display.m_14991_();
                // The background key is omitted when there is none.
                if (background != null) {
                    displayJson.addProperty("background", background.toString());
                }
            } catch (Exception e) {
                // Skip background errors
            }
            
            json.add("display", displayJson);
        }
        
        // Parent relationship
        Advancement parent = advancement.m_138319_();
        // Root advancements have no parent, so their records have no "parent" key.
        if (parent != null) {
            json.addProperty("parent", parent.m_138327_().toString());
        }
        
        // Criteria
        Map<String, Criterion> criteria = advancement.m_138325_();
        json.addProperty("criteria_count", criteria.size());
        
        JsonObject criteriaJson = new JsonObject();
        // Criteria are sorted by name before insertion, so the "criteria" object always lists them
        // in the same order.
        for (Map.Entry<String, Criterion> entry : criteria.entrySet().stream()
            .sorted(Map.Entry.comparingByKey())
            .toList()) {
            JsonObject critObj = new JsonObject();
            
            try {
                // Serialize criteria's trigger instance
                CriterionTriggerInstance trigger = entry.getValue().m_11416_();
                // A null trigger leaves an empty object for this criterion, with no trigger or
                // conditions.
                if (trigger != null) {
                    critObj.addProperty("trigger", trigger.m_7294_().toString());
                    
                    // Try to extract conditions if available
                    try {
                        // A new SerializationContext is made for each criterion, so no state is
                        // carried from one trigger to the next.
                        SerializationContext ctx = new SerializationContext();
                        JsonObject triggerJson = trigger.m_7683_(ctx);
                        // An empty conditions object is left out rather than written as {}.
                        if (triggerJson != null && triggerJson.size() > 0) {
                            critObj.add("conditions", triggerJson);
                        }
                    } catch (Exception e) {
                        // Record why conditions could not be serialized
                        critObj.addProperty("conditions_error", e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                // The outer catch stores only the exception message, and the criterion is still
                // added to the output.
                critObj.addProperty("error", e.getMessage());
            }
            
            criteriaJson.add(entry.getKey(), critObj);
        }
        json.add("criteria", criteriaJson);
        
        // Requirements
        String[][] requirements = advancement.m_138329_();
        // The requirement groups are copied as they are, keeping their order; for example
        // [["a","b"],["c"]] gives requirement_group_count 2.
        json.addProperty("requirement_group_count", requirements.length);

        JsonArray reqArray = new JsonArray();
        for (String[] group : requirements) {
            JsonArray groupArr = new JsonArray();
            for (String s : group) groupArr.add(s);
            reqArray.add(groupArr);
        }
        json.add("requirements", reqArray);
        
        // Rewards (if present)
        AdvancementRewards rewards = advancement.m_138321_();
        // Rewards are skipped when null or when they are the very same object as
        // AdvancementRewards.f_9978_, since the comparison is by reference.
        if (rewards != null && rewards != AdvancementRewards.f_9978_) {
            JsonObject rewardsJson = new JsonObject();
            
            // XP reward
            int xp = ReflectionHelper.getIntField(rewards, "experience", 0);
            if (xp > 0) {
                rewardsJson.addProperty("experience", xp);
            }
            
            // Loot
            ResourceLocation[] loot = ReflectionHelper.getField(rewards, "loot", ResourceLocation[].class);
            // A missing or empty loot array leaves the "loot" key out.
            if (loot != null && loot.length > 0) {
                JsonArray lootArr = new JsonArray();
                for (ResourceLocation rl : loot) {
                    lootArr.add(rl.toString());
                }
                rewardsJson.add("loot", lootArr);
            }
            
            // Recipes
            ResourceLocation[] recipes = ReflectionHelper.getField(rewards, "recipes", ResourceLocation[].class);
            // Recipes follow the same rule as loot: only a non-empty array is written.
            if (recipes != null && recipes.length > 0) {
                JsonArray recipesArr = new JsonArray();
                for (ResourceLocation rl : recipes) {
                    recipesArr.add(rl.toString());
                }
                rewardsJson.add("recipes", recipesArr);
            }
            
            // Function reward: a CommandFunction.CacheableFunction, read for its id
            Object functionRef = ReflectionHelper.getField(rewards, "function", Object.class);
            // The id is read only when the function field itself is non-null, which avoids a
            // second reflective read on null.
            ResourceLocation function = functionRef != null
                    ? ReflectionHelper.getField(functionRef, "id", ResourceLocation.class) : null;
            if (function != null) {
                rewardsJson.addProperty("function", function.toString());
            }
            
            // If no reward field produced a value, the "rewards" key is left out entirely.
            if (rewardsJson.size() > 0) {
                json.add("rewards", rewardsJson);
            }
        }
        
        // Children (if present)
        Iterable<Advancement> children = advancement.m_138322_();
        // The children are only an Iterable, so they are counted while their ids are collected.
        int childCount = 0;
        JsonArray childIds = new JsonArray();
        
        for (Advancement child : children) {
            childCount++;
            childIds.add(child.m_138327_().toString());
        }
        
        // Leaf advancements get neither children_count nor children.
        if (childCount > 0) {
            json.addProperty("children_count", childCount);
            json.add("children", childIds);
        }
        
        // Add metadata
        JsonObject meta = new JsonObject();
        // The runTimestamp is the same for every file in one run, so files from one run can be
        // grouped by it.
        meta.addProperty("dump_timestamp", runTimestamp);
        json.add("mellara_meta", meta);
        
        return json;
    }
    
    /**
     * Writes every collected error with its id, message and exception type; an IOException is
     * passed up to dump, which logs it.
     */
    private void writeErrors(Path outputDir, List<DumpResult.DumpError> errors, boolean pretty) throws IOException {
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
        AtomicFileWriter.write(outputDir.resolve("errors.json"), StableJson.toStableJson(root, pretty));
    }
}
