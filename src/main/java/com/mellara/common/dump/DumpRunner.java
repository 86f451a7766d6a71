/*
 * Runs one data dump: picks the dumpers a request names (or every registered one) and drops those
 * that need a world when none is loaded. Off-thread dumpers run on a bounded daemon pool or in
 * sequence, and main-thread-only dumpers run afterwards through the server. Each dumper writes
 * under outputRoot/packId/runId/datasets/<id>. Its DumpResult, or a one-error result when it
 * throws, times out or cannot be dispatched, is collected into a single results list. Unless the
 * run is a dry run, that list then feeds the manifest and top-level index, followed by the
 * modlist, README, optional checksums and optional audit report. Every outcome, including a
 * refused output path, is returned as a DumpRunResult.
 */
package com.mellara.common.dump;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.MellaRa;
import com.mellara.common.audit.AuditEngine;
import com.mellara.common.audit.AuditReport;
import com.mellara.common.audit.AuditResult;
import com.mellara.common.audit.Auditor;
import com.mellara.common.config.MellaRaConfig;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.HashUtil;
import com.mellara.common.util.PathSanitizer;
import com.mellara.common.util.StableJson;
import com.mellara.forge.command.AuditCommands;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

/**
 * Orchestrates a full data dump run.
 * Creates the directory structure, runs dumpers (with parallelism),
 * and writes all metadata files atomically.
 *
 * Threading model:
 * - Datasets that are not {@link DatasetDumper#isMainThreadOnly()} are dumped off the main thread.
 * - {@link DatasetDumper#isMainThreadOnly()} implementations are dumped on the server thread
 *   via {@link MinecraftServer#m_18691_}.
 */
public class DumpRunner {

    /**
     * Produces an id of eight date digits, an underscore and six time digits in UTC, so two runs
     * of the same pack started within the same second resolve to the same run directory.
     */
    private static final DateTimeFormatter RUN_ID_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")
            .withZone(ZoneOffset.UTC);

    /**
     * Execute a full dump run.
     *
     * @param request The dump request with all parameters
     * @param server The Minecraft server (for dataset access)
     * @param gameDir The game directory (anchor for path-traversal guard)
     * @return The result of the dump run
     */
    public static DumpRunResult execute(DumpRequest request, MinecraftServer server, Path gameDir) {
        // Wall-clock start; every returned DumpRunResult, the early refusal included, reports its
        // duration relative to this value.
        long startTime = System.currentTimeMillis();

        // Generate IDs
        String packId = PackIdGenerator.generate();
        // runId and runTimestamp come from two separate Instant.now() calls and can differ
        // slightly; runId only names the directory, while the ISO-8601 runTimestamp is handed to
        // every dumper and written into manifest.json and index.json.
        String runId = RUN_ID_FORMAT.format(Instant.now());
        String runTimestamp = Instant.now().toString();

        // Determine output path
        Path outputRoot = request.getOutputRoot() != null
                ? request.getOutputRoot()
                : gameDir.resolve(MellaRaConfig.OUTPUT_ROOT.get());

        // Security: ensure outputRoot does not escape gameDir
        try {
            // The guard checks whichever root was chosen, so an explicit request root is checked
            // as well as the configured one; when it fails nothing is created, and the result
            // carries outputRoot instead of a run directory, with empty results and no skipped
            // datasets.
            PathSanitizer.assertWithinRoot(gameDir, outputRoot);
        } catch (IOException e) {
            MellaRa.LOGGER.error("Refusing dump: outputRoot escapes gameDir: {}", e.getMessage());
            return new DumpRunResult(outputRoot, packId, runId, List.of(), List.of(),
                    System.currentTimeMillis() - startTime, request.isDryRun());
        }

        // packId is a hash of the loader versions and mod list, so repeated runs of an unchanged
        // setup share one pack folder and differ only by runId.
        Path runDir = outputRoot.resolve(packId).resolve(runId);
        Path datasetsDir = runDir.resolve("datasets");

        // Read once and passed to every dumper and metadata writer so they all format with the
        // same setting.
        boolean pretty = MellaRaConfig.PRETTY_JSON.get();
        boolean dryRun = request.isDryRun();

        // Ids that never get a DumpResult: unknown names from the request and, further down,
        // world-context datasets when no world is loaded.
        List<String> skippedDatasets = new ArrayList<>();

        MellaRa.LOGGER.info("Starting dump run: pack_id={}, run_id={}, dry_run={}", packId, runId, dryRun);
        MellaRa.LOGGER.info("Output directory: {}", runDir);

        // Determine which datasets to run
        Collection<DatasetDumper> dumpers;
        // With dumpAll the registry collection is used as returned; otherwise ids are resolved in
        // request order, and an id listed twice resolves to the same dumper twice, which then runs
        // twice.
        if (request.isDumpAll()) {
            dumpers = DatasetRegistry.getAll();
        } else {
            List<DatasetDumper> resolved = new ArrayList<>();
            for (String datasetId : request.getDatasets()) {
                Optional<DatasetDumper> opt = DatasetRegistry.get(datasetId);
                if (opt.isPresent()) {
                    resolved.add(opt.get());
                } else {
                    MellaRa.LOGGER.warn("Requested dataset '{}' not found in registry, skipping", datasetId);
                    skippedDatasets.add(datasetId);
                }
            }
            dumpers = resolved;
        }

        // Separate static (no world-context) dumpers from world-context dumpers
        List<DatasetDumper> staticDumpers = dumpers.stream()
                .filter(d -> !d.requiresWorldContext())
                .collect(Collectors.toList());
        List<DatasetDumper> worldDumpers = dumpers.stream()
                .filter(DatasetDumper::requiresWorldContext)
                .collect(Collectors.toList());

        // If world context not available, skip world-context dumpers
        boolean worldAvailable = server != null && server.m_129783_() != null;
        // A null server, or a null from server.m_129783_(), counts as no world: world dumpers are
        // recorded as skipped and the list is cleared before the merge below.
        if (!worldAvailable) {
            worldDumpers.forEach(d -> {
                MellaRa.LOGGER.warn("Skipping dataset '{}': requires world context but no world is loaded", d.getDatasetId());
                skippedDatasets.add(d.getDatasetId());
            });
            worldDumpers.clear();
        }

        // Static dumpers are placed ahead of world dumpers, and this order carries through to
        // submission, sequential runs and the metadata files.
        List<DatasetDumper> allDumpers = new ArrayList<>(staticDumpers);
        allDumpers.addAll(worldDumpers);

        // This thread-affinity split is independent of the world split; main-thread-only dumpers
        // run only after all off-thread work has finished.
        List<DatasetDumper> mainThreadDumpers = allDumpers.stream()
                .filter(DatasetDumper::isMainThreadOnly)
                .collect(Collectors.toList());
        List<DatasetDumper> parallelDumpers = allDumpers.stream()
                .filter(d -> !d.isMainThreadOnly())
                .collect(Collectors.toList());

        // Only this thread appends, first the off-thread results in submission order and then the
        // main-thread ones; the metadata writers read the list in that order.
        List<DumpResult> results = Collections.synchronizedList(new ArrayList<>());

        // Parallel execution for off-thread dumpers
        int parallelism = MellaRaConfig.MAX_PARALLELISM.get();
        // The pool is used only when both the configured parallelism and the count of off-thread
        // dumpers exceed one; for example, parallelism 4 with 2 dumpers gives a 2-thread pool,
        // while parallelism 1 or a single dumper runs on the calling thread.
        if (parallelism > 1 && parallelDumpers.size() > 1) {
            ExecutorService executor = Executors.newFixedThreadPool(
                    Math.min(parallelism, parallelDumpers.size()),
                    r -> {
                        // Daemon threads keep a stuck dump task from holding the JVM open at exit.
                        Thread t = new Thread(r, "MellaRaDump");
                        t.setDaemon(true);
                        return t;
                    }
            );

            try {
                List<Future<DumpResult>> futures = new ArrayList<>();
                for (DatasetDumper dumper : parallelDumpers) {
                    // Dataset ids are used unchanged as path segments under datasets/.
                    Path datasetDir = datasetsDir.resolve(dumper.getDatasetId());
                    futures.add(executor.submit(() -> runDumper(dumper, datasetDir, request, server, pretty, dryRun, runTimestamp)));
                }

                // Futures are awaited in submission order, each for up to five minutes, so index i
                // maps back to parallelDumpers.get(i) when naming a failure; total waiting can
                // therefore exceed five minutes.
                for (int i = 0; i < futures.size(); i++) {
                    try {
                        results.add(futures.get(i).get(5, TimeUnit.MINUTES));
                    } catch (Exception e) {
                        String failedDataset = parallelDumpers.get(i).getDatasetId();
                        MellaRa.LOGGER.error("Dump task failed for dataset '{}'", failedDataset, e);
                        // Because runDumper catches Exception itself, this branch is reached by a
                        // timeout, an interrupt, a cancellation or a Throwable that is not an
                        // Exception; it records one error for the dataset.
                        results.add(new DumpResult(failedDataset, 0, 0, 1, 0,
                                datasetsDir.resolve(failedDataset),
                                List.of(new DumpResult.DumpError(failedDataset, "Dump task failed: " + e.getMessage(), e.getClass().getSimpleName()))));
                    }
                }
            } finally {
                // shutdown accepts no new work, awaitTermination gives running tasks 30 seconds,
                // and shutdownNow then interrupts them; tasks that ignore the interrupt are daemon
                // threads and do not block exit.
                executor.shutdown();
                try {
                    if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                        executor.shutdownNow();
                        MellaRa.LOGGER.warn("Dump executor did not terminate gracefully, forced shutdown");
                    }
                } catch (InterruptedException e) {
                    executor.shutdownNow();
                    // Restores the interrupt flag cleared by InterruptedException so code above
                    // execute can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            // Sequential execution
            for (DatasetDumper dumper : parallelDumpers) {
                Path datasetDir = datasetsDir.resolve(dumper.getDatasetId());
                // Sequential path: same directory layout, but runs on the calling thread with no
                // timeout.
                results.add(runDumper(dumper, datasetDir, request, server, pretty, dryRun, runTimestamp));
            }
        }

        // Main-thread dumpers (isMainThreadOnly)
        for (DatasetDumper dumper : mainThreadDumpers) {
            Path datasetDir = datasetsDir.resolve(dumper.getDatasetId());
            // Each main-thread dumper is routed separately, one after another; runOnServerThread
            // also copes with a null server by running the work inline.
            results.add(runOnServerThread(server,
                    () -> runDumper(dumper, datasetDir, request, server, pretty, dryRun, runTimestamp),
                    dumper.getDatasetId(), datasetDir));
        }

        // Write metadata files (unless dry run)
        if (!dryRun) {
            try {
                // Order matters: checksums.json is computed last so it covers manifest, modlist,
                // index, README and every dataset file. An IOException from any writer skips the
                // remaining writers, checksums included, but the audit step below still runs.
                writeManifest(runDir, packId, runId, runTimestamp, results, request, pretty);
                writeModlist(runDir, pretty);
                writeTopLevelIndex(runDir, packId, runTimestamp, results, pretty);
                writeReadme(runDir, packId, runId);

                if (MellaRaConfig.INCLUDE_CHECKSUMS.get()) {
                    writeChecksums(runDir, pretty);
                }
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write metadata files", e);
            }

            // Optionally include audit report
            if (MellaRaConfig.INCLUDE_AUDIT_IN_DUMPS.get()) {
                try {
                    // An empty list is passed to resolveAuditors; if that yields no auditors, the
                    // audit step is skipped without logging.
                    List<Auditor> auditors = AuditCommands.resolveAuditors(List.of());
                    if (!auditors.isEmpty()) {
                        String version = AuditCommands.getModVersion();
                        AuditEngine engine = new AuditEngine(version, auditors);
                        // The audit runs against gameDir, not runDir; only its report is written
                        // into the run directory.
                        AuditResult auditResult = engine.runAll(gameDir);

                        AuditReport.writeIntoDumpRun(auditResult, runDir);

                        MellaRa.LOGGER.info("Audit report included in dump: {} errors, {} warnings",
                                auditResult.totalErrors(), auditResult.totalWarnings());
                    }
                } catch (Exception e) {
                    // Audit failures are logged and never change the returned DumpRunResult.
                    MellaRa.LOGGER.error("Failed to include audit report in dump", e);
                }
            }
        }

        // The total covers dumping, metadata writing and the audit.
        long totalDuration = System.currentTimeMillis() - startTime;
        MellaRa.LOGGER.info("Dump run complete in {}ms. Path: {}", totalDuration, runDir);

        // results and skippedDatasets are handed over as the same list objects, not copies.
        return new DumpRunResult(runDir, packId, runId, results, skippedDatasets, totalDuration, dryRun);
    }

    /**
     * Wraps one dumper call. A returned DumpResult passes through as is, while any Exception
     * becomes a one-error result with zero entries and files, the measured elapsed time,
     * datasetDir and the exception's message (or "Dump failed" when that is null) with its simple
     * class name. Because no Exception escapes, callers only see failures from timeouts or thread
     * dispatch.
     */
    private static DumpResult runDumper(DatasetDumper dumper, Path datasetDir, DumpRequest request,
                                         MinecraftServer server, boolean pretty, boolean dryRun, String runTimestamp) {
        MellaRa.LOGGER.info("Dumping dataset: {}", dumper.getDatasetId());
        long startTime = System.currentTimeMillis();
        try {
            // The filter, pretty flag, dry-run flag and shared timestamp are identical for every
            // dataset in the run.
            DumpResult result = dumper.dump(datasetDir, request.getFilter(), server, pretty, dryRun, runTimestamp);
            MellaRa.LOGGER.info("Finished dataset '{}': {} entries, {} files, {} errors in {}ms",
                    dumper.getDatasetId(), result.getTotalEntries(), result.getWrittenFiles(),
                    result.getErrors(), System.currentTimeMillis() - startTime);
            return result;
        } catch (Exception e) {
            MellaRa.LOGGER.error("Dump failed for dataset '{}'", dumper.getDatasetId(), e);
            return new DumpResult(dumper.getDatasetId(), 0, 0, 1,
                    System.currentTimeMillis() - startTime, datasetDir,
                    List.of(new DumpResult.DumpError(dumper.getDatasetId(),
                            e.getMessage() != null ? e.getMessage() : "Dump failed",
                            e.getClass().getSimpleName())));
        }
    }

    /**
     * Run a dump supplier on the Minecraft server thread (for main-thread-only dumpers).
     * If called from the server thread already, runs inline. Otherwise schedules via
     * {@link MinecraftServer#m_18691_}.
     */
    private static DumpResult runOnServerThread(MinecraftServer server, Supplier<DumpResult> work, String datasetId, Path datasetDir) {
        // The null check comes first, so m_18695_ is never called on a null server; in both inline
        // cases the work runs on the calling thread with no timeout.
        if (server == null || server.m_18695_()) {
            // Already on server thread (or no server available)
            return work.get();
        }
        try {
            // The value returned by server.m_18691_ is waited on for at most five minutes; any
            // exception from dispatch or waiting becomes a one-error result.
            return server.m_18691_(work::get).get(5, TimeUnit.MINUTES);
        } catch (Exception e) {
            MellaRa.LOGGER.error("Main-thread dump task failed", e);
            return new DumpResult(datasetId, 0, 0, 1, 0, datasetDir,
                    List.of(new DumpResult.DumpError(datasetId, "Main-thread dispatch failed: " + e.getMessage(), e.getClass().getSimpleName())));
        }
    }

    /**
     * Builds manifest.json from run identity, loader versions, three config flags read fresh from
     * config, the filter text when present, one summary object per result in list order and the
     * mod count, then writes it through AtomicFileWriter.
     */
    private static void writeManifest(Path runDir, String packId, String runId, String timestamp,
                                       List<DumpResult> results, DumpRequest request, boolean pretty) throws IOException {
        JsonObject manifest = new JsonObject();
        manifest.addProperty("pack_id", packId);
        manifest.addProperty("run_id", runId);
        manifest.addProperty("mc_version", PackIdGenerator.getMinecraftVersion());
        manifest.addProperty("forge_version", PackIdGenerator.getForgeVersion());
        manifest.addProperty("mellara_version", PackIdGenerator.getMellaRaVersion());
        manifest.addProperty("timestamp", timestamp);
        manifest.addProperty("dry_run", request.isDryRun());
        manifest.addProperty("dump_all", request.isDumpAll());

        // Dump options used
        JsonObject options = new JsonObject();
        options.addProperty("pretty_json", MellaRaConfig.PRETTY_JSON.get());
        options.addProperty("include_indexes", MellaRaConfig.INCLUDE_INDEXES.get());
        options.addProperty("include_checksums", MellaRaConfig.INCLUDE_CHECKSUMS.get());
        manifest.add("options", options);

        // Filter used
        if (!request.getFilter().isEmpty()) {
            manifest.addProperty("filter", request.getFilter().toString());
        }

        // Dataset summary
        JsonArray datasetsArr = new JsonArray();
        for (DumpResult r : results) {
            JsonObject ds = new JsonObject();
            ds.addProperty("dataset", r.getDataset());
            ds.addProperty("total_entries", r.getTotalEntries());
            ds.addProperty("written_files", r.getWrittenFiles());
            ds.addProperty("errors", r.getErrors());
            ds.addProperty("duration_ms", r.getDurationMs());
            datasetsArr.add(ds);
        }
        manifest.add("datasets", datasetsArr);
        // Only the count goes here; the sorted mod entries themselves are written to modlist.json.
        manifest.addProperty("mod_count", PackIdGenerator.getModList().size());

        AtomicFileWriter.write(runDir.resolve("manifest.json"), StableJson.toStableJson(manifest, pretty));
    }

    /**
     * modlist.json holds the same versions and modid-sorted mod entries that PackIdGenerator
     * hashes into packId, so it shows what the pack folder name was derived from.
     */
    private static void writeModlist(Path runDir, boolean pretty) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("mc_version", PackIdGenerator.getMinecraftVersion());
        root.addProperty("forge_version", PackIdGenerator.getForgeVersion());
        root.add("mods", PackIdGenerator.getModListJson());
        root.addProperty("total_mods", PackIdGenerator.getModList().size());

        AtomicFileWriter.write(runDir.resolve("modlist.json"), StableJson.toStableJson(root, pretty));
    }

    /**
     * Adds per-dataset rows with a relative "datasets/<id>" path, so the index stays valid if
     * runDir is moved, and sums int totals. Example: results (10 entries, 2 files, 0 errors) and
     * (5, 1, 1) give totals of 15, 3 and 1, with total_datasets 2.
     */
    private static void writeTopLevelIndex(Path runDir, String packId, String timestamp,
                                            List<DumpResult> results, boolean pretty) throws IOException {
        JsonObject index = new JsonObject();
        index.addProperty("pack_id", packId);
        index.addProperty("timestamp", timestamp);

        int totalEntries = 0;
        int totalFiles = 0;
        int totalErrors = 0;

        JsonArray datasets = new JsonArray();
        for (DumpResult r : results) {
            JsonObject ds = new JsonObject();
            ds.addProperty("id", r.getDataset());
            ds.addProperty("path", "datasets/" + r.getDataset());
            ds.addProperty("entries", r.getTotalEntries());
            ds.addProperty("files", r.getWrittenFiles());
            ds.addProperty("errors", r.getErrors());
            datasets.add(ds);
            totalEntries += r.getTotalEntries();
            totalFiles += r.getWrittenFiles();
            totalErrors += r.getErrors();
        }
        index.add("datasets", datasets);

        JsonObject summary = new JsonObject();
        // Counts results, so failed datasets are included while skipped ones are not.
        summary.addProperty("total_datasets", results.size());
        summary.addProperty("total_entries", totalEntries);
        summary.addProperty("total_files", totalFiles);
        summary.addProperty("total_errors", totalErrors);
        index.add("summary", summary);

        AtomicFileWriter.write(runDir.resolve("index.json"), StableJson.toStableJson(index, pretty));
    }

    /**
     * Walks runDir recursively and hashes every regular file except checksums.json itself and
     * names ending in .tmp, sorted by relative path text so keys are added in a fixed order. Keys
     * always use forward slashes, e.g. datasets\<id>\index.json on Windows becomes
     * datasets/<id>/index.json.
     */
    private static void writeChecksums(Path runDir, boolean pretty) throws IOException {
        JsonObject checksums = new JsonObject();

        try (Stream<Path> walker = Files.walk(runDir)) {
            walker.filter(Files::isRegularFile)
                    .filter(p -> !p.getFileName().toString().equals("checksums.json"))
                    .filter(p -> !p.getFileName().toString().endsWith(".tmp"))
                    .sorted(Comparator.comparing(p -> runDir.relativize(p).toString()))
                    .forEach(p -> {
                        try {
                            // Each file is read fully into memory before hashing.
                            byte[] content = Files.readAllBytes(p);
                            String hash = HashUtil.sha256(content);
                            String relPath = runDir.relativize(p).toString().replace('\\', '/');
                            checksums.addProperty(relPath, hash);
                        } catch (IOException e) {
                            // An unreadable file is logged and left out of the map instead of
                            // aborting the whole checksum file.
                            MellaRa.LOGGER.warn("Failed to hash file: {}", p, e);
                        }
                    });
        }

        AtomicFileWriter.write(runDir.resolve("checksums.json"), StableJson.toStableJson(checksums, pretty));
    }

    private static void writeReadme(Path runDir, String packId, String runId) throws IOException {
        // The text block's two %s slots are filled by formatted with packId then runId; a literal
        // percent sign added to this text would need to be written as %%.
        String readme = """
                Pack Master Data Dump
                =====================
                
                Pack ID:  %s
                Run ID:   %s
                
                This directory contains exported Minecraft game data organized for
                easy querying by tools and LLMs.
                
                Structure:
                  manifest.json   - Pack info, versions, mod list, dump options, timestamps
                  index.json      - Top-level summary and pointers to all datasets
                  checksums.json  - SHA-256 hashes of all files for quick diffing
                  modlist.json    - Complete list of installed mods with versions
                  datasets/       - All exported data, organized by dataset type
                
                Each dataset folder contains:
                  index.json      - Entry count, file list, minimal metadata
                  by_mod/         - Entries organized by source mod namespace
                  categorized/    - Entries organized by type/category (where applicable)
                  uncategorized/  - Entries that don't fit any category
                  errors.json     - Any entries that failed to export (if any)
                
                File Naming:
                  Resource locations (e.g., minecraft:diamond_sword) become paths:
                    namespace/path.json (e.g., minecraft/diamond_sword.json)
                
                Generated by Pack Master mod.
                """.formatted(packId, runId);

        AtomicFileWriter.write(runDir.resolve("README.txt"), readme);
    }

    /**
     * Result of the full dump run.
     */
    public static class DumpRunResult {
        /**
         * runDir for a normal run; for a run refused by the path guard it is the rejected
         * outputRoot.
         */
        private final Path outputPath;
        private final String packId;
        private final String runId;
        /**
         * Stored as passed: execute supplies its synchronized list, or an immutable empty list on
         * refusal.
         */
        private final List<DumpResult> results;
        /**
         * Ids that produced no DumpResult, from unknown requests or missing world context.
         */
        private final List<String> skippedDatasets;
        private final long totalDurationMs;
        private final boolean dryRun;

        public DumpRunResult(Path outputPath, String packId, String runId,
                             List<DumpResult> results, List<String> skippedDatasets,
                             long totalDurationMs, boolean dryRun) {
            this.outputPath = outputPath;
            this.packId = packId;
            this.runId = runId;
            this.results = results;
            this.skippedDatasets = skippedDatasets;
            this.totalDurationMs = totalDurationMs;
            this.dryRun = dryRun;
        }

        public Path getOutputPath() { return outputPath; }
        public String getPackId() { return packId; }
        public String getRunId() { return runId; }
        public List<DumpResult> getResults() { return results; }
        public List<String> getSkippedDatasets() { return skippedDatasets; }
        public long getTotalDurationMs() { return totalDurationMs; }
        public boolean isDryRun() { return dryRun; }

        /**
         * Totals are recomputed from results on every call, e.g. results of 10 and 5 entries give
         * 15, and they match the summary in index.json for the same run.
         */
        public int getTotalEntries() {
            return results.stream().mapToInt(DumpResult::getTotalEntries).sum();
        }

        public int getTotalFiles() {
            return results.stream().mapToInt(DumpResult::getWrittenFiles).sum();
        }

        public int getTotalErrors() {
            return results.stream().mapToInt(DumpResult::getErrors).sum();
        }
    }
}
