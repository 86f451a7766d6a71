/*
 * Compares two run directories by their checksums.json maps and then field-diffs only the dataset
 * files whose checksums differ. compare loads each run's checksum map and manifest fields and
 * filters both maps down to dataset files. It then sorts every path into added, removed, unchanged
 * or possibly changed, and passes each possibly changed path to computeFieldDiff, which walks both
 * JSON trees through compareJsonObjects and compareJsonArrays. Changed entries are grouped per
 * dataset by extractDataset, and everything is returned as a DiffReport; all methods are static
 * and share no state.
 */
package com.mellara.common.diff;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellara.MellaRa;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DiffEngine {
    private DiffEngine() {}

    /**
     * Run A is the old side and run B the new one, so a path found only in A is reported as
     * removed. A null filter means that filter is not applied.
     */
    public static DiffReport compare(Path runA, Path runB, String datasetFilter, String namespaceFilter) {
        Map<String, String> checksumsA = loadChecksums(runA);
        Map<String, String> checksumsB = loadChecksums(runB);

        String runIdA = loadManifestField(runA, "run_id");
        String runIdB = loadManifestField(runB, "run_id");
        String timestampA = loadManifestField(runA, "timestamp");
        String timestampB = loadManifestField(runB, "timestamp");

        Map<String, String> filteredA = filterDatasetFiles(checksumsA, datasetFilter, namespaceFilter);
        Map<String, String> filteredB = filterDatasetFiles(checksumsB, datasetFilter, namespaceFilter);

        // Union of both path sets: A's paths in their order come first, then paths found only in
        // B, and a path in both appears once.
        Set<String> allKeys = new LinkedHashSet<>();
        allKeys.addAll(filteredA.keySet());
        allKeys.addAll(filteredB.keySet());

        List<String> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        List<String> potentiallyChanged = new ArrayList<>();
        int unchangedCount = 0;

        for (String key : allKeys) {
            boolean inA = filteredA.containsKey(key);
            boolean inB = filteredB.containsKey(key);

            if (inA && !inB) {
                removed.add(key);
            } else if (!inA && inB) {
                added.add(key);
            } else if (filteredA.get(key).equals(filteredB.get(key))) {
                unchangedCount++;
            } else {
                potentiallyChanged.add(key);
            }
        }

        List<EntryDiff> changed = new ArrayList<>();
        for (String key : potentiallyChanged) {
            try {
                EntryDiff diff = computeFieldDiff(runA, runB, key);
                // A differing checksum can still give no reported change, e.g. when only
                // mellara_meta fields differ or a file has vanished since the checksum was
                // written; such entries are counted as unchanged.
                if (diff != null && !diff.changes().isEmpty()) {
                    changed.add(diff);
                } else {
                    unchangedCount++;
                }
            } catch (Exception e) {
                changed.add(new EntryDiff(
                        extractResourceId(key),
                        extractDataset(key),
                        key,
                        List.of(new EntryDiff.FieldChange("_parse_error", "", e.getMessage()))
                ));
            }
        }

        // Only added and removed are sorted; changed keeps the order of allKeys.
        Collections.sort(added);
        Collections.sort(removed);

        Map<String, DiffReport.DatasetSummary> datasetSummaries = computeDatasetSummaries(added, removed, changed);

        return new DiffReport(runIdA, runIdB, timestampA, timestampB,
                added, removed, changed, datasetSummaries, unchangedCount);
    }

    /**
     * A missing or unparsable checksum file gives an empty map, so every dataset path of the other
     * run is then reported as added or removed.
     */
    private static Map<String, String> loadChecksums(Path runDir) {
        Path checksumFile = runDir.resolve("checksums.json");
        if (!Files.exists(checksumFile)) {
            return Collections.emptyMap();
        }
        try {
            String content = Files.readString(checksumFile);
            JsonObject obj = JsonParser.parseString(content).getAsJsonObject();
            Map<String, String> result = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                result.put(entry.getKey(), entry.getValue().getAsString());
            }
            return result;
        } catch (Exception e) {
            MellaRa.LOGGER.error("Failed to load checksums from {}", checksumFile, e);
            return Collections.emptyMap();
        }
    }

    /**
     * Falls back to the run directory's own name when the manifest is missing or unparsable, or
     * lacks the field.
     */
    private static String loadManifestField(Path runDir, String field) {
        Path manifestFile = runDir.resolve("manifest.json");
        try {
            String content = Files.readString(manifestFile);
            JsonObject obj = JsonParser.parseString(content).getAsJsonObject();
            return obj.has(field) ? obj.get(field).getAsString() : runDir.getFileName().toString();
        } catch (Exception e) {
            return runDir.getFileName().toString();
        }
    }

    /**
     * Keys are paths relative to the run directory. For example, datasetFilter "recipes" keeps
     * only "datasets/recipes/…". namespaceFilter "minecraft" keeps any path containing the segment
     * "/minecraft/" at any depth, but not a path whose file name alone is "minecraft".
     */
    private static Map<String, String> filterDatasetFiles(Map<String, String> checksums,
            String datasetFilter, String namespaceFilter) {
        Map<String, String> filtered = new LinkedHashMap<>();

        for (Map.Entry<String, String> entry : checksums.entrySet()) {
            String path = entry.getKey();

            if (!path.startsWith("datasets/")) {
                continue;
            }

            String filename = path.substring(path.lastIndexOf('/') + 1);
            // index.json and errors.json are dropped at every depth, not only at the top of a
            // dataset.
            if (filename.equals("index.json") || filename.equals("errors.json")) {
                continue;
            }

            if (datasetFilter != null) {
                String expectedPrefix = "datasets/" + datasetFilter + "/";
                if (!path.startsWith(expectedPrefix)) {
                    continue;
                }
            }

            if (namespaceFilter != null && !path.contains("/" + namespaceFilter + "/")) {
                continue;
            }

            filtered.put(path, entry.getValue());
        }

        return filtered;
    }

    /**
     * Returns null when either file no longer exists, which compare counts as unchanged. Read and
     * parse errors propagate to compare's catch.
     */
    private static EntryDiff computeFieldDiff(Path runA, Path runB, String relativePath) throws IOException {
        Path fileA = runA.resolve(relativePath);
        Path fileB = runB.resolve(relativePath);

        if (!Files.exists(fileA) || !Files.exists(fileB)) {
            return null;
        }

        JsonObject jsonA = JsonParser.parseString(Files.readString(fileA)).getAsJsonObject();
        JsonObject jsonB = JsonParser.parseString(Files.readString(fileB)).getAsJsonObject();

        List<EntryDiff.FieldChange> changes = new ArrayList<>();
        compareJsonObjects(jsonA, jsonB, "", changes);

        // Fields under mellara_meta are never reported, so a file whose only differences are
        // there counts as unchanged.
        changes.removeIf(c -> c.fieldPath().startsWith("mellara_meta."));

        String resourceId = extractResourceId(relativePath);
        String dataset = extractDataset(relativePath);

        return new EntryDiff(resourceId, dataset, relativePath, changes);
    }

    /**
     * Builds dotted paths such as "result.count". A key missing on one side is reported as
     * "<absent>", while a key holding JSON null is a present JsonNull value and is compared with
     * equals. Nested objects and arrays recurse, and mismatched kinds or primitives are compared
     * by equals.
     */
    private static void compareJsonObjects(JsonObject a, JsonObject b, String prefix, List<EntryDiff.FieldChange> changes) {
        Set<String> allKeys = new LinkedHashSet<>();
        allKeys.addAll(a.keySet());
        allKeys.addAll(b.keySet());

        for (String key : allKeys) {
            String fieldPath = prefix.isEmpty() ? key : prefix + "." + key;
            JsonElement valA = a.get(key);
            JsonElement valB = b.get(key);

            if (valA == null) {
                changes.add(new EntryDiff.FieldChange(fieldPath, "<absent>", elementToString(valB)));
            } else if (valB == null) {
                changes.add(new EntryDiff.FieldChange(fieldPath, elementToString(valA), "<absent>"));
            } else if (valA.isJsonObject() && valB.isJsonObject()) {
                compareJsonObjects(valA.getAsJsonObject(), valB.getAsJsonObject(), fieldPath, changes);
            } else if (valA.isJsonArray() && valB.isJsonArray()) {
                compareJsonArrays(valA.getAsJsonArray(), valB.getAsJsonArray(), fieldPath, changes);
            } else if (!valA.equals(valB)) {
                changes.add(new EntryDiff.FieldChange(fieldPath, elementToString(valA), elementToString(valB)));
            }
        }
    }

    /**
     * Elements are matched by index with no alignment, so one element inserted at the front
     * reports every later index as changed. For example, [1,2] against [1,2,3] gives "x.length"
     * 2→3 and "x[2]" "<absent>"→3.
     */
    private static void compareJsonArrays(JsonArray a, JsonArray b, String prefix, List<EntryDiff.FieldChange> changes) {
        if (a.size() != b.size()) {
            changes.add(new EntryDiff.FieldChange(prefix + ".length", String.valueOf(a.size()), String.valueOf(b.size())));
        }
        int maxLen = Math.max(a.size(), b.size());
        for (int i = 0; i < maxLen; i++) {
            String fieldPath = prefix + "[" + i + "]";
            if (i >= a.size()) {
                changes.add(new EntryDiff.FieldChange(fieldPath, "<absent>", elementToString(b.get(i))));
            } else if (i >= b.size()) {
                changes.add(new EntryDiff.FieldChange(fieldPath, elementToString(a.get(i)), "<absent>"));
            } else {
                JsonElement valA = a.get(i);
                JsonElement valB = b.get(i);
                if (valA.isJsonObject() && valB.isJsonObject()) {
                    compareJsonObjects(valA.getAsJsonObject(), valB.getAsJsonObject(), fieldPath, changes);
                } else if (valA.isJsonArray() && valB.isJsonArray()) {
                    compareJsonArrays(valA.getAsJsonArray(), valB.getAsJsonArray(), fieldPath, changes);
                } else if (!valA.equals(valB)) {
                    changes.add(new EntryDiff.FieldChange(fieldPath, elementToString(valA), elementToString(valB)));
                }
            }
        }
    }

    /**
     * Primitives print without quotes, so the string "5" and the number 5 look the same in a
     * report. Objects, arrays and JSON null print as compact JSON.
     */
    private static String elementToString(JsonElement element) {
        if (element == null) return "<null>";
        if (element.isJsonPrimitive()) return element.getAsString();
        return element.toString();
    }

    /**
     * For example, "datasets/recipes/by_mod/minecraft/stone.json" becomes "minecraft:stone". Every
     * ".json" occurrence in the file name is removed, and a path with no slash is returned
     * unchanged.
     */
    private static String extractResourceId(String path) {
        String[] parts = path.split("/");
        if (parts.length >= 2) {
            String filename = parts[parts.length - 1].replace(".json", "");
            String namespace = parts[parts.length - 2];
            return namespace + ":" + filename;
        }
        return path;
    }

    /**
     * Takes the segments before the first grouping folder, so
     * "datasets/recipes/by_mod/minecraft/stone.json" gives "recipes". Without a grouping folder,
     * "datasets/loot/blocks/x.json" gives "loot/blocks". If the grouping folder is the first
     * segment, the result is an empty string, and paths outside datasets/ give "unknown".
     */
    private static String extractDataset(String path) {
        if (path.startsWith("datasets/")) {
            String afterDatasets = path.substring("datasets/".length());
            String[] parts = afterDatasets.split("/");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("by_mod") || parts[i].equals("categorized") || parts[i].equals("by_type")
                        || parts[i].equals("by_output") || parts[i].equals("by_namespace")
                        || parts[i].equals("by_path") || parts[i].equals("by_profession")
                        || parts[i].equals("uncategorized")) {
                    return String.join("/", Arrays.copyOfRange(parts, 0, i));
                }
            }
            if (parts.length >= 2) {
                return parts[0] + "/" + parts[1];
            } else if (parts.length >= 1) {
                return parts[0];
            }
        }
        return "unknown";
    }

    private static Map<String, DiffReport.DatasetSummary> computeDatasetSummaries(
            List<String> added, List<String> removed, List<EntryDiff> changed) {
        // Each int[3] holds the added, removed and changed counts at indexes 0, 1 and 2.
        Map<String, int[]> counts = new LinkedHashMap<>();

        for (String path : added) {
            String ds = extractDataset(path);
            counts.computeIfAbsent(ds, k -> new int[3])[0]++;
        }
        for (String path : removed) {
            String ds = extractDataset(path);
            counts.computeIfAbsent(ds, k -> new int[3])[1]++;
        }
        for (EntryDiff diff : changed) {
            String ds = diff.dataset();
            counts.computeIfAbsent(ds, k -> new int[3])[2]++;
        }

        Map<String, DiffReport.DatasetSummary> result = new LinkedHashMap<>();
        // Sorting by dataset name before filling a LinkedHashMap gives the written report a fixed
        // order.
        counts.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> result.put(e.getKey(),
                        new DiffReport.DatasetSummary(e.getValue()[0], e.getValue()[1], e.getValue()[2])));

        return result;
    }
}
