/*
 * Reads a registry from the running server, encodes each entry's value with the supplied Codec and
 * writes one JSON file per entry under a namespace/path layout. After the entries it writes an
 * index with per-namespace counts, plus an errors file when any entry failed. The constructor
 * fixes the dataset ID, description, registry key and codec, and dump only reads them. Entries are
 * sorted by ID before filtering, so file order and index order match on every run.
 */
package com.mellara.forge.dumper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * Generic dumper for data-driven registries.
 * Requires server access to get the registry, then serializes each entry via Codec.
 *
 * <p>Output structure:
 * <pre>
 * &lt;outputDir&gt;\
 *   &lt;namespace&gt;\&lt;path&gt;.json
 *   index.json
 *   errors.json (only if any entry failed)
 * </pre>
 *
 * @param <T> the type of object in the data-driven registry
 */
public class DataDrivenRegistryDumper<T> implements DatasetDumper {

    private final String datasetId;
    private final String description;
    /**
     * Looked up on the server in dump; a lookup that throws ends the dump with an empty result
     * rather than a recorded error.
     */
    private final ResourceKey<Registry<T>> registryKey;
    /**
     * Encodes each value into the entry's "data" field; its failures are stored inside that
     * entry's file, not in the error list.
     */
    private final Codec<T> codec;

    /**
     * Create a new data-driven registry dumper.
     *
     * @param datasetId the dataset ID
     * @param description human-readable description
     * @param registryKey the ResourceKey for the registry
     * @param codec the Codec for serializing entries
     */
    public DataDrivenRegistryDumper(
            String datasetId,
            String description,
            ResourceKey<Registry<T>> registryKey,
            Codec<T> codec
    ) {
        this.datasetId = datasetId;
        this.description = description;
        this.registryKey = registryKey;
        this.codec = codec;
    }

    @Override
    public String getDatasetId() {
        return datasetId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getSupportedFilters() {
        // Only resource-location filters are offered because no categorizer is involved, so a
        // category filter would have nothing to match.
        return List.of("namespace", "path_contains");
    }

    @Override
    public boolean requiresWorldContext() {
        return true;  // Needs server access to get the registry
    }

    @Override
    public boolean isMainThreadOnly() {
        // Reports that this dumper must run on the main thread, alongside the registry read from
        // live server state in dump.
        return true;
    }

    @Override
    public DumpResult dump(
            Path outputDir,
            DumpFilter filter,
            MinecraftServer server,
            boolean pretty,
            boolean dryRun,
            String runTimestamp
    ) {
        long startTime = System.currentTimeMillis();
        List<DumpResult.DumpError> errors = new ArrayList<>();
        int totalEntries = 0;
        int writtenFiles = 0;

        // With no server there is no registry to read, so an empty result with zero counts and
        // zero duration is returned and nothing is written, not even index.json.
        if (server == null) {
            return new DumpResult(datasetId, 0, 0, 0, 0L, outputDir, errors);
        }

        Registry<T> registry;
        // A missing registry is logged as a warning and reported as zero entries and zero errors,
        // so it does not appear as a failed dump.
        try {
            registry = server.m_206579_().m_175515_(registryKey);
        } catch (Exception e) {
            MellaRa.LOGGER.warn("Registry {} not available: {}", registryKey.m_135782_(), e.getMessage());
            return new DumpResult(datasetId, 0, 0, 0, System.currentTimeMillis() - startTime, outputDir, errors);
        }

        JsonArray indexEntries = new JsonArray();

        // Collect and sort entries
        List<Map.Entry<ResourceLocation, T>> sorted = new ArrayList<>();
        // Copies each registry entry into an ID/value pair so the list can be sorted; the
        // registry's own iteration order is not relied on.
        registry.m_6579_().forEach(entry -> sorted.add(Map.entry(entry.getKey().m_135782_(), entry.getValue())));
        // Sorts on the full string form, so the namespace decides first: "minecraft:zombie" sorts
        // before "mymod:apple".
        sorted.sort(Comparator.comparing(e -> e.getKey().toString()));

        for (Map.Entry<ResourceLocation, T> entry : sorted) {
            ResourceLocation id = entry.getKey();
            T value = entry.getValue();

            if (!filter.matchesResourceLocation(id)) {
                continue;
            }

            // Counts every entry that passes the filter, including ones that later fail, so
            // total_count can exceed the number of index entries.
            totalEntries++;

            // A dry run counts entries and records their IDs, but this index is never written
            // because index output is skipped when dryRun is set.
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
                // The runtime class of the value, which can be a subclass of T.
                json.addProperty("entry_class", value.getClass().getName());

                // Serialize using the codec
                try {
                    var encoded = codec.encodeStart(JsonOps.INSTANCE, value);
                    // An encode error result records its message as data_error, as a thrown
                    // exception does. Either way the file is still written and not counted as an
                    // error.
                    JsonElement rawData = encoded.resultOrPartial(message -> json.addProperty("data_error",
                            "Codec serialization failed: " + message)).orElse(null);
                    // A partial result from a failed encode is still stored under "data", next to
                    // its data_error.
                    if (rawData != null) {
                        json.add("data", rawData);
                    }
                } catch (Exception e) {
                    json.addProperty("data_error", "Codec serialization failed: " + e.getMessage());
                }

                // Wrap with metadata
                JsonObject meta = new JsonObject();
                meta.addProperty("dump_timestamp", runTimestamp);
                // The metadata here carries only the run timestamp.
                json.add("mellara_meta", meta);

                String content = StableJson.toStableJson(json, pretty);

                // Write file
                Path filePath = outputDir
                        .resolve(PathSanitizer.sanitize(id.m_135827_()))
                        .resolve(PathSanitizer.sanitize(id.m_135815_()) + ".json");

                // The file path comes from the sanitized namespace and path, so an ID "a:b" lands
                // at outputDir/a/b.json when sanitizing leaves both parts unchanged.
                AtomicFileWriter.write(filePath, content);
                writtenFiles++;

                // The index entry is added only after the file write succeeds, so a failed entry
                // appears only in the error list.
                JsonObject ie = new JsonObject();
                ie.addProperty("id", id.toString());
                ie.addProperty("namespace", id.m_135827_());
                indexEntries.add(ie);

            } catch (Exception e) {
                MellaRa.LOGGER.error("Failed to dump {}: {}", datasetId, id, e);
                errors.add(new DumpResult.DumpError(
                        id.toString(),
                        e.getMessage(),
                        e.getClass().getSimpleName()
                ));
            }
        }

        // Write index
        if (!dryRun) {
            try {
                JsonObject index = new JsonObject();
                index.addProperty("dataset", datasetId);
                // This is the filtered count from the loop, failed entries included, not the size
                // of the entries array.
                index.addProperty("total_count", totalEntries);
                index.add("entries", indexEntries);

                Map<String, Integer> nsCounts = new LinkedHashMap<>();
                for (var e : indexEntries) {
                    // Counts index entries per namespace; for example, three minecraft entries and
                    // one mymod entry give {"minecraft":3,"mymod":1}.
                    String ns = e.getAsJsonObject().has("namespace")
                            ? e.getAsJsonObject().get("namespace").getAsString()
                            : "unknown";
                    nsCounts.merge(ns, 1, Integer::sum);
                }
                JsonObject nsSummary = new JsonObject();
                // Keys are sorted before being added, so the summary order does not depend on the
                // order in which namespaces were first seen.
                nsCounts.entrySet().stream()
                        .sorted(Map.Entry.comparingByKey())
                        .forEach(e -> nsSummary.addProperty(e.getKey(), e.getValue()));
                index.add("namespace_summary", nsSummary);

                // A failed index write is only logged; the result below still reports the entry
                // counts.
                AtomicFileWriter.write(outputDir.resolve("index.json"), StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write {} index", datasetId, e);
            }

            if (!errors.isEmpty()) {
                try {
                    JsonObject root = new JsonObject();
                    root.addProperty("total_errors", errors.size());
                    JsonArray arr = new JsonArray();
                    errors.forEach(err -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", err.getEntryId());
                        o.addProperty("error", err.getMessage());
                        // Each error record holds only the entry ID and the message; the exception
                        // type kept in the DumpError is not written.
                        arr.add(o);
                    });
                    root.add("errors", arr);
                    AtomicFileWriter.write(outputDir.resolve("errors.json"), StableJson.toStableJson(root, pretty));
                } catch (IOException e) {
                    MellaRa.LOGGER.error("Failed to write {} errors", datasetId, e);
                }
            }
        }

        // Covers the registry lookup, every file write and the index and errors writes.
        long duration = System.currentTimeMillis() - startTime;
        return new DumpResult(
                datasetId,
                totalEntries,
                writtenFiles,
                errors.size(),
                duration,
                outputDir,
                errors
        );
    }
}
