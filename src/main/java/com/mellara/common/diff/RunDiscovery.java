/*
 * Lists the packs and runs found under an output root laid out as
 * root/packId/runDir/manifest.json. findRuns reads each run's manifest for its id, timestamp,
 * dataset count and summed entry totals, and returns them as RunInfo records sorted by run id.
 * findPackIds returns the sorted names of the root's subdirectories. Neither method throws:
 * directory scan failures are logged and give whatever was collected so far.
 */
package com.mellara.common.diff;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellara.MellaRa;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RunDiscovery {
    private RunDiscovery() {}

    /**
     * A missing pack directory gives an empty list. Subdirectories without a manifest are skipped
     * silently, and those whose manifest fails to parse are logged at debug level and skipped.
     */
    public static List<RunInfo> findRuns(Path outputRoot, String packId) {
        Path packDir = outputRoot.resolve(packId);
        if (!Files.isDirectory(packDir)) {
            return Collections.emptyList();
        }

        List<RunInfo> runs = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(packDir)) {
            for (Path runDir : stream) {
                if (!Files.isDirectory(runDir)) continue;

                Path manifestPath = runDir.resolve("manifest.json");
                if (!Files.exists(manifestPath)) continue;

                try {
                    String content = Files.readString(manifestPath);
                    JsonObject manifest = JsonParser.parseString(content).getAsJsonObject();
                    String runId = manifest.has("run_id") ? manifest.get("run_id").getAsString() : runDir.getFileName().toString();
                    // A missing timestamp becomes an empty string, while a missing run_id falls
                    // back to the directory name.
                    String timestamp = manifest.has("timestamp") ? manifest.get("timestamp").getAsString() : "";

                    int datasetCount = 0;
                    int totalEntries = 0;
                    // datasetCount counts every array element, but totalEntries sums only object
                    // elements that have total_entries. A non-numeric total makes getAsInt throw,
                    // which skips the whole run.
                    if (manifest.has("datasets") && manifest.get("datasets").isJsonArray()) {
                        JsonArray datasets = manifest.getAsJsonArray("datasets");
                        datasetCount = datasets.size();
                        for (JsonElement ds : datasets) {
                            if (ds.isJsonObject() && ds.getAsJsonObject().has("total_entries")) {
                                totalEntries += ds.getAsJsonObject().get("total_entries").getAsInt();
                            }
                        }
                    }

                    runs.add(new RunInfo(runId, timestamp, runDir, datasetCount, totalEntries));
                } catch (Exception e) {
                    MellaRa.LOGGER.debug("Skipping unreadable run directory: {}", runDir, e);
                }
            }
        } catch (IOException e) {
            MellaRa.LOGGER.error("Failed to scan run directories in {}", packDir, e);
        }

        // Ordered by run id as plain strings, not by timestamp.
        runs.sort(Comparator.comparing(RunInfo::runId));
        return runs;
    }

    /**
     * Every subdirectory name is returned, whether or not it contains any runs.
     */
    public static List<String> findPackIds(Path outputRoot) {
        if (!Files.isDirectory(outputRoot)) {
            return Collections.emptyList();
        }

        List<String> packIds = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(outputRoot)) {
            for (Path dir : stream) {
                if (Files.isDirectory(dir)) {
                    packIds.add(dir.getFileName().toString());
                }
            }
        } catch (IOException e) {
            MellaRa.LOGGER.error("Failed to scan pack IDs in {}", outputRoot, e);
        }

        Collections.sort(packIds);
        return packIds;
    }

    public record RunInfo(String runId, String timestamp, Path path, int datasetCount, int totalEntries) {}
}
