/*
 * Writes every tag of one Forge registry to its own JSON file, then an index.json and, when any
 * tag failed, an errors.json. dump first gathers the tags that pass the filter into TagEntry
 * records, with members sorted by their string form, and then sorts the records by tag id, so both
 * file contents and index order repeat across runs for the same tags. In a dry run only index
 * entries are built in memory and nothing is written. A tag that fails is logged and recorded, and
 * the loop moves on to the next tag.
 */
package com.mellara.forge.dumper.tag;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.MellaRa;
import com.mellara.common.dump.DatasetDumper;
import com.mellara.common.dump.DumpFilter;
import com.mellara.common.dump.DumpResult;
import com.mellara.common.dump.PackIdGenerator;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.PathSanitizer;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Universal tag dumper for any Forge registry.
 * Produces one JSON file per tag with sorted members.
 */
public class TagDumper<T> implements DatasetDumper {
    /**
     * Returned as the dataset id, used in log messages and written as "dataset" in index.json.
     */
    private final String datasetId;
    private final String description;
    private final IForgeRegistry<T> registry;
    private final Function<T, ResourceLocation> idGetter;

    public TagDumper(String datasetId, String description, IForgeRegistry<T> registry, Function<T, ResourceLocation> idGetter) {
        this.datasetId = datasetId;
        this.description = description;
        this.registry = registry;
        this.idGetter = idGetter;
    }

    @Override
    public String getDatasetId() { return datasetId; }

    @Override
    public String getDescription() { return description; }

    @Override
    public List<String> getSupportedFilters() {
        // Names offered to callers; dump applies the filter only through matchesResourceLocation
        // on each tag id.
        return List.of("namespace", "path_contains");
    }

    @Override
    public boolean requiresWorldContext() { return false; }

    @Override
    public boolean isMainThreadOnly() { return true; }

    /**
     * The result counts every tag that passed the filter as an entry, counts only the per-tag
     * files as written (index.json and errors.json are not counted), and counts per-tag errors.
     * For example, 10 matching tags with one failed write give 10 entries, 9 written files and 1
     * error; a dry run gives 10 entries and 0 written.
     */
    @Override
    public DumpResult dump(Path outputDir, DumpFilter filter, MinecraftServer server, boolean pretty, boolean dryRun, String runTimestamp) {
        long startTime = System.currentTimeMillis();
        var errors = new ArrayList<DumpResult.DumpError>();
        int totalEntries = 0;
        int writtenFiles = 0;
        var indexEntries = new JsonArray();

        ITagManager<T> tagManager = registry.tags();
        // With no tag manager the method returns zero counts at once and writes nothing, not even
        // index.json.
        if (tagManager == null) {
            MellaRa.LOGGER.warn("No tag manager available for {}", datasetId);
            return new DumpResult(datasetId, 0, 0, 0, System.currentTimeMillis() - startTime, outputDir, errors);
        }

        List<TagEntry> tagEntries = new ArrayList<>();
        tagManager.getTagNames().forEach(tagKey -> {
            ResourceLocation tagId = tagKey.f_203868_();
            // The filter is checked before the tag is resolved, so an excluded tag is never read
            // and never counted.
            if (!filter.matchesResourceLocation(tagId)) return;
            ITag<T> tag = tagManager.getTag(tagKey);
            if (tag == null) return;
            List<ResourceLocation> members = new ArrayList<>();
            tag.forEach(memberValue -> {
                // A member with no registry key is dropped, so member_count counts only keyed
                // members.
                ResourceLocation entryId = registry.getKey(memberValue);
                if (entryId != null) members.add(entryId);
            });
            Collections.sort(members, Comparator.comparing(ResourceLocation::toString));
            tagEntries.add(new TagEntry(tagId, members));
        });
        // Tags are sorted after collection, so output order does not depend on the order
        // getTagNames yields them in.
        tagEntries.sort(Comparator.comparing(te -> te.tagId.toString()));

        for (TagEntry entry : tagEntries) {
            // The count is taken before the dry-run branch, so total_count means the same thing in
            // both modes.
            totalEntries++;
            if (dryRun) {
                // Dry-run index entries carry no file_path because no file exists.
                JsonObject indexEntry = new JsonObject();
                indexEntry.addProperty("tag_id", entry.tagId.toString());
                indexEntry.addProperty("member_count", entry.members.size());
                indexEntries.add(indexEntry);
                continue;
            }

            try {
                JsonObject json = new JsonObject();
                json.addProperty("tag_id", entry.tagId.toString());
                json.addProperty("namespace", entry.tagId.m_135827_());
                json.addProperty("path", entry.tagId.m_135815_());
                json.addProperty("member_count", entry.members.size());

                JsonArray membersArr = new JsonArray();
                entry.members.forEach(memberId -> membersArr.add(memberId.toString()));
                json.add("members", membersArr);

                JsonObject meta = new JsonObject();
                meta.addProperty("dump_timestamp", runTimestamp);
                meta.addProperty("mc_version", PackIdGenerator.getMinecraftVersion());
                json.add("mellara_meta", meta);

                String content = StableJson.toStableJson(json, pretty);
                // The target is outputDir/<namespace>/<path>.json, with each part passed through
                // PathSanitizer; before sanitizing, a tag minecraft:logs maps to
                // minecraft/logs.json.
                Path filePath = outputDir.resolve(PathSanitizer.sanitize(entry.tagId.m_135827_()))
                        .resolve(PathSanitizer.sanitize(entry.tagId.m_135815_()) + ".json");
                AtomicFileWriter.write(filePath, content);
                writtenFiles++;

                // The index entry is added only after the write succeeds, so a failed tag is
                // counted in total_count but missing from entries.
                JsonObject indexEntry = new JsonObject();
                indexEntry.addProperty("tag_id", entry.tagId.toString());
                indexEntry.addProperty("member_count", entry.members.size());
                // Backslashes are replaced so that index paths use forward slashes on every
                // platform.
                indexEntry.addProperty("file_path", outputDir.relativize(filePath).toString().replace('\\', '/'));
                indexEntries.add(indexEntry);
            } catch (Exception e) {
                MellaRa.LOGGER.error("Failed to dump tag: {}", entry.tagId, e);
                // Each failure is stored with the tag id, the exception message and the simple
                // exception class name.
                errors.add(new DumpResult.DumpError(entry.tagId.toString(), e.getMessage(), e.getClass().getSimpleName()));
            }
        }

        // Failures while writing index.json or errors.json are only logged and do not change the
        // returned error count.
        if (!dryRun) {
            try {
                JsonObject index = new JsonObject();
                index.addProperty("dataset", datasetId);
                index.addProperty("total_count", totalEntries);
                index.add("entries", indexEntries);
                AtomicFileWriter.write(outputDir.resolve("index.json"), StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write tag index for {}", datasetId, e);
            }

            if (!errors.isEmpty()) {
                try {
                    JsonObject errRoot = new JsonObject();
                    errRoot.addProperty("total_errors", errors.size());
                    JsonArray errArr = new JsonArray();
                    errors.forEach(err -> {
                        JsonObject eo = new JsonObject();
                        eo.addProperty("id", err.getEntryId());
                        eo.addProperty("error", err.getMessage());
                        errArr.add(eo);
                    });
                    errRoot.add("errors", errArr);
                    AtomicFileWriter.write(outputDir.resolve("errors.json"), StableJson.toStableJson(errRoot, pretty));
                } catch (IOException e) {
                    MellaRa.LOGGER.error("Failed to write error file", e);
                }
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        return new DumpResult(datasetId, totalEntries, writtenFiles, errors.size(), duration, outputDir, errors);
    }

    /**
     * Pairs a tag id with its sorted member ids, which are collected before any file is written.
     */
    private static class TagEntry {
        final ResourceLocation tagId;
        final List<ResourceLocation> members;
        TagEntry(ResourceLocation tagId, List<ResourceLocation> members) {
            this.tagId = tagId;
            this.members = members;
        }
    }
}
