/*
 * Writes one JSON file per entry of the worldgen registry chosen by WorldgenType, plus an
 * index.json and, when entries fail, an errors.json. dump reads the registry from the server's
 * RegistryAccess, sorts its entries by their namespace:path string and keeps those the filter
 * accepts. For each kept entry it builds an object with the id parts, the runtime class and,
 * through the codec from getCodec, the encoded data. Index records and errors collect during the
 * loop and are written only after it. A dry run counts and lists matches but writes nothing.
 */
package com.mellara.forge.dumper.worldgen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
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
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Dumper for worldgen registry entries (configured features, placed features, structures).
 */
public class WorldgenDumper implements DatasetDumper {
    /**
     * Set once per instance; it selects the dataset id, the description, the registry that is read
     * and the codec used, so one instance serves one kind.
     */
    private final WorldgenType type;

    /**
     * Each constant pairs a dataset id and description with the registry key whose entries dump
     * reads. getCodec needs a case for each constant, or that kind's entries are written without
     * raw_data.
     */
    public enum WorldgenType {
        CONFIGURED_FEATURES("worldgen/configured_features", "Configured worldgen features", Registries.f_256911_),
        PLACED_FEATURES("worldgen/placed_features", "Placed worldgen features", Registries.f_256988_),
        STRUCTURES("worldgen/structures", "Registered structures with placement settings", Registries.f_256944_);

        final String datasetId;
        final String description;
        final ResourceKey<? extends Registry<?>> registryKey;

        WorldgenType(String id, String desc, ResourceKey<? extends Registry<?>> key) {
            this.datasetId = id;
            this.description = desc;
            this.registryKey = key;
        }
    }

    public WorldgenDumper(WorldgenType type) {
        this.type = type;
    }

    @Override
    public String getDatasetId() {
        return type.datasetId;
    }

    @Override
    public String getDescription() {
        return type.description;
    }

    @Override
    public List<String> getSupportedFilters() {
        return List.of("namespace", "path_contains");
    }

    @Override
    public boolean requiresWorldContext() {
        return true;
    }

    @Override
    public boolean isMainThreadOnly() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public DumpResult dump(Path outputDir, DumpFilter filter, MinecraftServer server,
                          boolean pretty, boolean dryRun, String runTimestamp) {
        long startTime = System.currentTimeMillis();
        List<DumpResult.DumpError> errors = new ArrayList<>();
        int totalEntries = 0;
        int writtenFiles = 0;

        // Without a server there is no registry to read, so the result reports zero for every
        // count and no index or errors file is written.
        if (server == null) {
            return new DumpResult(getDatasetId(), 0, 0, 0, 0, outputDir, errors);
        }

        JsonArray indexEntries = new JsonArray();

        try {
            RegistryAccess access = server.m_206579_();

            // The registry key comes from the enum constant, so one loop serves all three kinds;
            // the wildcard Registry<?> type is why values are handled as Object below.
            Registry<?> registry = access.m_175515_(type.registryKey);

            // Sort entries by namespace:path
            List<Map.Entry<ResourceLocation, ?>> sorted = new ArrayList<>();
            registry.m_6579_().forEach(registryEntry ->
                sorted.add(Map.entry(registryEntry.getKey().m_135782_(), registryEntry.getValue()))
            );
            // Ordering by the full id string makes file and index order independent of registry
            // iteration order; for example minecraft:ore_iron sorts before minecraft:tree.
            sorted.sort(Comparator.comparing(e -> e.getKey().toString()));

            for (Map.Entry<ResourceLocation, ?> entry : sorted) {
                ResourceLocation id = entry.getKey();
                Object value = entry.getValue();

                // Filtering happens after sorting and before counting, so totalEntries counts only
                // matching entries, including ones whose write later fails.
                if (!filter.matchesResourceLocation(id)) continue;
                totalEntries++;

                // A dry run records only the id and skips encoding and writing, so writtenFiles
                // stays 0; the index list is later dropped because the final write is skipped too.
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
                    json.addProperty("object_class", value.getClass().getName());

                    // Get codec and encode
                    Codec codec = getCodec();
                    // A failed encode result records its message as raw_data_error, as a thrown
                    // exception does, and the entry file is still written.
                    if (codec != null) {
                        try {
                            // The raw Codec type, allowed by the unchecked suppression, lets the
                            // Object value be passed without a cast.
                            DataResult<JsonElement> encodeResult = codec.encodeStart(JsonOps.INSTANCE, value);
                            // resultOrPartial hands the error message to the consumer and still
                            // returns any partial result, so one object can hold both raw_data and
                            // raw_data_error.
                            JsonElement raw = encodeResult.resultOrPartial(
                                    message -> json.addProperty("raw_data_error", message)).orElse(null);
                            if (raw != null) {
                                json.add("raw_data", raw);
                            }
                        } catch (Exception e) {
                            json.addProperty("raw_data_error", e.getMessage());
                        }
                    }

                    JsonObject meta = new JsonObject();
                    // The caller-supplied runTimestamp is used rather than the current time, so
                    // every file from one call carries the same value.
                    meta.addProperty("dump_timestamp", runTimestamp);
                    json.add("mellara_meta", meta);

                    String content = StableJson.toStableJson(json, pretty);
                    // Each entry goes into a folder named after its sanitized namespace, as its
                    // sanitized path plus .json.
                    Path filePath = outputDir
                        .resolve(PathSanitizer.sanitize(id.m_135827_()))
                        .resolve(PathSanitizer.sanitize(id.m_135815_()) + ".json");

                    AtomicFileWriter.write(filePath, content);
                    writtenFiles++;

                    // The index entry is added only after the write returned, so a failed entry
                    // shows up in errors but not in the index.
                    JsonObject ie = new JsonObject();
                    ie.addProperty("id", id.toString());
                    ie.addProperty("namespace", id.m_135827_());
                    indexEntries.add(ie);
                } catch (Exception e) {
                    MellaRa.LOGGER.error("Failed to dump {}: {}", type.datasetId, id, e);
                    // The full id, the message and the exception's simple class name are kept for
                    // errors.json.
                    errors.add(new DumpResult.DumpError(id.toString(), e.getMessage(), e.getClass().getSimpleName()));
                }
            }
        } catch (Exception e) {
            // A failure outside the per-entry try, such as reading the registry, is only logged
            // and adds no DumpError; the index below is still written with the entries gathered so
            // far.
            MellaRa.LOGGER.error("Failed to access registry for {}", type.datasetId, e);
        }

        if (!dryRun) {
            try {
                JsonObject index = new JsonObject();
                index.addProperty("dataset", getDatasetId());
                // total_count counts every matching entry, so it exceeds the length of entries by
                // the number of failed ones.
                index.addProperty("total_count", totalEntries);
                index.add("entries", indexEntries);
                AtomicFileWriter.write(outputDir.resolve("index.json"), StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write worldgen index", e);
            }
            if (!errors.isEmpty()) {
                try {
                    writeErrors(outputDir, errors, pretty);
                } catch (IOException e) {
                    MellaRa.LOGGER.error("Failed to write worldgen errors", e);
                }
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        // The error count covers only per-entry failures, and writtenFiles counts entry files, not
        // index.json or errors.json.
        return new DumpResult(getDatasetId(), totalEntries, writtenFiles, errors.size(), duration, outputDir, errors);
    }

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

    /**
     * Maps each constant to a static Codec field; the default null is reached only by a constant
     * without a case, and dump then skips encoding.
     */
    private Codec getCodec() {
        switch (type) {
            case CONFIGURED_FEATURES:
                return ConfiguredFeature.f_65373_;
            case PLACED_FEATURES:
                return PlacedFeature.f_191772_;
            case STRUCTURES:
                return Structure.f_226553_;
            default:
                return null;
        }
    }
}
