package com.mellara.forge.dumper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellara.MellaRa;
import com.mellara.common.categorize.Categorizer;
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
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * Base class for dumpers that iterate a {@code Map<ResourceLocation, T>}-like
 * source, deterministically sort by ID, and write metadata-enriched JSON per entry.
 *
 * <p>Subclasses implement {@link #getEntries()}; the base class handles
 * sorting, index construction, and error aggregation.</p>
 *
 * @param <T> the raw object type (e.g., {@code Block}, {@code Item}, {@code MobEffect})
 */
public abstract class AbstractRegistryDumper<T> implements DatasetDumper {

    /**
     * Supply the raw entries to dump.
     * @return a map of resource ID to raw object; iteration order does NOT matter
     *         because the base class sorts by ID before writing
     */
    protected abstract Map<ResourceLocation, T> getEntries();

    /**
     * Serialize a single entry to a JSON object.
     *
     * @param id the resource ID of the entry
     * @param value the raw entry object
     * @return a JsonObject representing the entry (will be wrapped with metadata)
     */
    protected abstract JsonObject serializeEntry(ResourceLocation id, T value);

    /**
     * Categorizer for this dataset.
     *
     * @return a Categorizer&lt;T&gt;, or null if uncategorized
     */
    protected abstract Categorizer<T> getCategorizer();

    @Override
    public boolean requiresWorldContext() {
        return false;
    }

    @Override
    public List<String> getSupportedFilters() {
        List<String> base = new ArrayList<>(List.of("namespace", "path_contains"));
        if (getCategorizer() != null) {
            base.add("category");
        }
        return base;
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
        // Wall-clock start; the returned duration covers sorting, filtering, writing and the index
        // and errors files.
        long startTime = System.currentTimeMillis();
        List<DumpResult.DumpError> errors = new ArrayList<>();
        int totalEntries = 0;
        int writtenFiles = 0;

        // Sorting below makes output order independent of this map's iteration order, so repeated
        // runs with the same entries yield the same index order.
        Map<ResourceLocation, T> entries = getEntries();
        Categorizer<T> categorizer = getCategorizer();
        JsonArray indexEntries = new JsonArray();

        // Sort by ID for stable ordering
        List<Map.Entry<ResourceLocation, T>> sorted = entries.entrySet().stream()
                .sorted(Comparator.comparing(e -> e.getKey().toString()))
                .collect(Collectors.toList());

        // Entries are visited in ascending order of the full "namespace:path" string, so index
        // entries come out sorted the same way.
        for (Map.Entry<ResourceLocation, T> entry : sorted) {
            ResourceLocation id = entry.getKey();
            T value = entry.getValue();

            // Apply filter
            if (!filter.matchesResourceLocation(id)) {
                continue;
            }

            // Categorize if applicable
            String category = (categorizer != null) ? categorizer.categorize(value) : null;
            // Filtering on category happens only when a category exists; entries with a null
            // category always pass this check.
            if (category != null && !filter.matchesCategory(category)) {
                continue;
            }

            // Counts entries that passed the filters, whether or not writing them later succeeds,
            // so totalEntries can exceed the number of index entries when some fail.
            totalEntries++;

            // In a dry run nothing is written and no index or errors file is produced; the
            // collected index entries are simply discarded, and writtenFiles stays zero.
            if (dryRun) {
                // Dry run: just record in index, don't write files
                JsonObject indexEntry = new JsonObject();
                indexEntry.addProperty("id", id.toString());
                indexEntry.addProperty("namespace", id.m_135827_());
                indexEntry.addProperty("path", id.m_135815_());
                if (category != null) {
                    indexEntry.addProperty("category", category);
                }
                indexEntries.add(indexEntry);
                continue;
            }

            // Actual dump: write JSON files with metadata wrapping
            try {
                // serializeEntry must return a fresh mutable object, since the metadata is added
                // to it directly.
                JsonObject json = serializeEntry(id, value);

                // Wrap with metadata
                JsonObject meta = new JsonObject();
                meta.addProperty("dump_timestamp", runTimestamp);
                meta.addProperty("mc_version", PackIdGenerator.getMinecraftVersion());

                if (category != null) {
                    meta.addProperty("category", category);
                }

                // A "mellara_meta" key returned by serializeEntry is replaced by this metadata
                // object.
                json.add("mellara_meta", meta);
                String content = StableJson.toStableJson(json, pretty);

                // Write to by_mod layout
                Path byModPath = outputDir.resolve("by_mod")
                        .resolve(PathSanitizer.sanitize(id.m_135827_()))
                        .resolve(PathSanitizer.sanitize(id.m_135815_()) + ".json");

                // Only one file is counted per successful write; if this throws, neither file is
                // written or counted and the entry goes to the errors list instead.
                AtomicFileWriter.write(byModPath, content);
                writtenFiles++;

                // Also write to categorized layout if applicable
                if (category != null) {
                    // The literal category "uncategorized" goes to a top-level folder rather than
                    // under "categorized", so the same content ends up in two places per
                    // categorized entry.
                    Path catDir = (category.equals("uncategorized"))
                            ? outputDir.resolve("uncategorized")
                            : outputDir.resolve("categorized").resolve(category);

                    Path catPath = catDir
                            .resolve(PathSanitizer.sanitize(id.m_135827_()))
                            .resolve(PathSanitizer.sanitize(id.m_135815_()) + ".json");

                    // If this second write fails after the by_mod write succeeded, the entry is
                    // reported as an error yet its by_mod file remains and is already counted in
                    // writtenFiles.
                    AtomicFileWriter.write(catPath, content);
                    writtenFiles++;
                }

                // Record in index
                JsonObject indexEntry = new JsonObject();
                indexEntry.addProperty("id", id.toString());
                indexEntry.addProperty("namespace", id.m_135827_());
                indexEntry.addProperty("path", id.m_135815_());
                if (category != null) {
                    indexEntry.addProperty("category", category);
                }
                // Backslashes are normalised so the relative path reads the same on every
                // platform.
                indexEntry.addProperty("by_mod_path", outputDir.relativize(byModPath).toString().replace('\\', '/'));
                indexEntries.add(indexEntry);

            } catch (StackOverflowError soe) {
                MellaRa.LOGGER.error("StackOverflowError dumping entry: {} (class: {})", id, value.getClass().getName());
                errors.add(new DumpResult.DumpError(
                        id.toString(),
                        "StackOverflowError during serialization",
                        "StackOverflowError"
                ));
            } catch (Exception e) {
                MellaRa.LOGGER.error("Failed to dump entry: {}", id, e);
                errors.add(new DumpResult.DumpError(
                        id.toString(),
                        e.getMessage(),
                        e.getClass().getSimpleName()
                ));
            }
        }

        // Write index and errors
        if (!dryRun) {
            try {
                // Failure to write the index is logged but not reported in the result; errors.json
                // is still attempted.
                writeIndex(outputDir, indexEntries, totalEntries, pretty);
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write index for {}", getDatasetId(), e);
            }

            if (!errors.isEmpty()) {
                try {
                    writeErrors(outputDir, errors, pretty);
                } catch (IOException e) {
                    MellaRa.LOGGER.error("Failed to write errors for {}", getDatasetId(), e);
                }
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        return new DumpResult(
                getDatasetId(),
                totalEntries,
                writtenFiles,
                errors.size(),
                duration,
                outputDir,
                errors
        );
    }

    /**
     * Write the index JSON for this dataset.
     */
    private void writeIndex(Path outputDir, JsonArray entries, int totalCount, boolean pretty)
            throws IOException {
        JsonObject index = new JsonObject();
        index.addProperty("dataset", getDatasetId());
        index.addProperty("total_count", totalCount);
        index.add("entries", entries);

        // Category summary if applicable
        Categorizer<T> cat = getCategorizer();
        // Index entries without a category are counted as "uncategorized" in the summary, so the
        // summary always adds up to the number of index entries.
        if (cat != null) {
            Map<String, Integer> categoryCounts = new LinkedHashMap<>();
            for (var e : entries) {
                String category = e.getAsJsonObject().has("category")
                        ? e.getAsJsonObject().get("category").getAsString()
                        : "uncategorized";
                categoryCounts.merge(category, 1, Integer::sum);
            }
            JsonObject catSummary = new JsonObject();
            // Summary keys are sorted by name so the JSON is stable regardless of the order in
            // which categories first appeared.
            categoryCounts.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(e -> catSummary.addProperty(e.getKey(), e.getValue()));
            index.add("category_summary", catSummary);
        }

        // Namespace summary
        Map<String, Integer> nsCounts = new LinkedHashMap<>();
        // Counts only successfully written entries, so the namespace counts may total less than
        // total_count when errors occurred.
        for (var e : entries) {
            JsonObject obj = e.getAsJsonObject();
            JsonElement nsElem = obj.get("namespace");
            String ns = nsElem != null ? nsElem.getAsString() : "unknown";
            nsCounts.merge(ns, 1, Integer::sum);
        }
        JsonObject nsSummary = new JsonObject();
        nsCounts.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> nsSummary.addProperty(e.getKey(), e.getValue()));
        index.add("namespace_summary", nsSummary);

        Path indexPath = outputDir.resolve("index.json");
        String json = StableJson.toStableJson(index, pretty);
        AtomicFileWriter.write(indexPath, json);
    }

    /**
     * Write the errors JSON if there were any failures.
     */
    private void writeErrors(Path outputDir, List<DumpResult.DumpError> errors, boolean pretty)
            throws IOException {
        JsonArray arr = new JsonArray();
        for (DumpResult.DumpError err : errors) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", err.getEntryId());
            obj.addProperty("error", err.getMessage());
            obj.addProperty("exception_type", err.getExceptionType());
            arr.add(obj);
        }

        JsonObject root = new JsonObject();
        root.addProperty("total_errors", errors.size());
        root.add("errors", arr);

        Path errorsPath = outputDir.resolve("errors.json");
        String json = StableJson.toStableJson(root, pretty);
        AtomicFileWriter.write(errorsPath, json);
    }
}
