/*
 * Exports each server level that passes the filter as a JSON file describing its dimension type.
 * An index.json lists the exported IDs, and an errors.json is added whenever any level failed.
 * dump sorts the levels by dimension ID, writes one file per match and collects failures as
 * DumpErrors. After the loop it writes the index and then passes the collected errors to
 * writeErrors. A dry run only counts and lists the matching IDs and writes nothing.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonArray;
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
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Dumps all loaded dimensions and their type data:
 * - Dimension ID
 * - Dimension type (minY, height, logical height, piglin safe, etc.)
 * - Ambient light, skylight, ceiling, coordinate scale, etc.
 */
public class DimensionDumper implements DatasetDumper {

    @Override
    public String getDatasetId() {
        return "dimensions";
    }

    @Override
    public String getDescription() {
        return "All registered dimensions and dimension types.";
    }

    @Override
    public List<String> getSupportedFilters() {
        // These filter names match what dump applies, since each level ID goes through
        // filter.matchesResourceLocation.
        return List.of("namespace", "path_contains");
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

        int totalEntries = 0;
        int writtenFiles = 0;

        if (server == null) {
            // A missing server gives an empty result with a duration of 0; no file is written, not
            // even index.json.
            return new DumpResult(getDatasetId(), 0, 0, 0, 0, outputDir, errors);
        }

        JsonArray indexEntries = new JsonArray();

        List<ServerLevel> levels = new ArrayList<>();
        // Levels are copied into a list and sorted by ID string, so the output order does not
        // depend on the order m_129785_ yields them in.
        server.m_129785_().forEach(levels::add);
        levels.sort(Comparator.comparing(l -> l.m_46472_().m_135782_().toString()));

        for (ServerLevel level : levels) {
            ResourceLocation id = level.m_46472_().m_135782_();
            // Filtering happens before counting, so totalEntries and the index's total_count cover
            // matching levels only; a level skipped here appears nowhere in the output.
            if (!filter.matchesResourceLocation(id)) continue;
            totalEntries++;

            // In a dry run the ID still goes into indexEntries, but the index is never written
            // because that write is guarded by !dryRun.
            if (dryRun) {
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

                // Every property is read directly from the level's m_6042_ result; if any accessor
                // throws, the outer catch drops this level's whole file, not just one property.
                DimensionType dimType = level.m_6042_();
                JsonObject typeInfo = new JsonObject();
                typeInfo.addProperty("min_y", dimType.f_156647_());
                typeInfo.addProperty("height", dimType.f_156648_());
                typeInfo.addProperty("logical_height", dimType.f_63865_());
                typeInfo.addProperty("natural", dimType.f_63858_());
                typeInfo.addProperty("has_skylight", dimType.f_223549_());
                typeInfo.addProperty("has_ceiling", dimType.f_63856_());
                typeInfo.addProperty("ultrawarm", dimType.f_63857_());
                typeInfo.addProperty("piglin_safe", dimType.m_63960_());
                typeInfo.addProperty("bed_works", dimType.f_63862_());
                typeInfo.addProperty("respawn_anchor_works", dimType.f_63863_());
                typeInfo.addProperty("has_raids", dimType.m_63963_());
                typeInfo.addProperty("ambient_light", dimType.f_63838_());
                typeInfo.addProperty("coordinate_scale", dimType.f_63859_());
                json.add("dimension_type", typeInfo);

                JsonObject meta = new JsonObject();
                meta.addProperty("dump_timestamp", runTimestamp);
                json.add("mellara_meta", meta);

                String content = StableJson.toStableJson(json, pretty);
                Path filePath = outputDir
                    .resolve(PathSanitizer.sanitize(id.m_135827_()))
                    .resolve(PathSanitizer.sanitize(id.m_135815_()) + ".json");
                AtomicFileWriter.write(filePath, content);
                // writtenFiles counts per-dimension files only, never index.json or errors.json.
                writtenFiles++;

                // The index entry is added only after the file write succeeds, so a failed level
                // appears in errors.json but not in the entries, though it still counts towards
                // total_count.
                JsonObject ie = new JsonObject();
                ie.addProperty("id", id.toString());
                ie.addProperty("namespace", id.m_135827_());
                indexEntries.add(ie);

            } catch (Exception e) {
                MellaRa.LOGGER.error("Failed to dump dimension: {}", id, e);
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
                AtomicFileWriter.write(outputDir.resolve("index.json"),
                    StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write dimension index", e);
            }

            // errors.json is written only when this run recorded at least one failure; a failure
            // to write it, like a failed index write, is logged but not added to errors.
            if (!errors.isEmpty()) {
                try { writeErrors(outputDir, errors, pretty); } catch (IOException e) {
                    MellaRa.LOGGER.error("Failed to write dimension errors", e);
                }
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        return new DumpResult(getDatasetId(), totalEntries, writtenFiles, errors.size(),
            duration, outputDir, errors);
    }

    /**
     * Serializes the failures in list order, with total_errors equal to the list size; e.g. two
     * failed levels give total_errors 2 and two objects, each holding id, error and
     * exception_type.
     */
    private void writeErrors(Path outputDir, List<DumpResult.DumpError> errors, boolean pretty)
            throws IOException {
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
        AtomicFileWriter.write(outputDir.resolve("errors.json"),
            StableJson.toStableJson(root, pretty));
    }
}
