package com.mellara.common.audit;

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

/**
 * Scans a dump output directory for available audit runs, reading the
 * compact metadata from each {@code audit-report.json} file.
 *
 * <p>Reads only the small JSON summary fields, not full findings.
 */
public final class AuditRunDiscovery {

    private AuditRunDiscovery() {}

    /**
     * Compact metadata for a single audit run.
     *
     * @param runId         the directory name (timestamp-based, {@code yyyyMMdd_HHmmss})
     * @param timestamp     timestamp from the report, or empty string
     * @param path          full path to the run directory
     * @param totalFindings total finding count from the report summary
     * @param errors        error count
     * @param warnings      warning count
     */
    public record AuditRunInfo(
            String runId,
            String timestamp,
            Path path,
            int totalFindings,
            long errors,
            long warnings
    ) {}

    /**
     * Discover all audit runs under {@code <outputRoot>/audit/}.
     *
     * <p>Returns an empty list if the directory does not exist or contains no
     * valid run directories. Unreadable or malformed reports are skipped.
     */
    public static List<AuditRunInfo> findRuns(Path outputRoot) {
        Path auditDir = outputRoot.resolve("audit");
        // A missing audit directory, or a regular file at that path, yields an empty list instead
        // of an error.
        if (!Files.isDirectory(auditDir)) return Collections.emptyList();

        List<AuditRunInfo> runs = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(auditDir)) {
            for (Path runDir : stream) {
                if (!Files.isDirectory(runDir)) continue;
                Path reportPath = runDir.resolve("audit-report.json");
                // Run directories without a JSON report, such as a half-written run, are left out.
                if (!Files.exists(reportPath)) continue;

                try {
                    String content = Files.readString(reportPath);
                    // Non-object JSON makes getAsJsonObject throw, and the catch below skips that
                    // run.
                    JsonObject obj = JsonParser.parseString(content).getAsJsonObject();

                    // An absent timestamp becomes an empty string, and missing summary fields stay
                    // zero, so older or partial reports still appear with zero counts.
                    String timestamp = obj.has("timestamp") ? obj.get("timestamp").getAsString() : "";
                    int totalFindings = 0;
                    long errors = 0;
                    long warnings = 0;

                    if (obj.has("summary")) {
                        JsonObject summary = obj.getAsJsonObject("summary");
                        // The report writes this as a long; getAsInt narrows it, and a value
                        // beyond the int range will not read back as written.
                        totalFindings = summary.has("totalFindings")
                                ? summary.get("totalFindings").getAsInt() : 0;
                        errors = summary.has("errors")
                                ? summary.get("errors").getAsLong() : 0;
                        warnings = summary.has("warnings")
                                ? summary.get("warnings").getAsLong() : 0;
                    }

                    // The run id is the directory name, so directories renamed by hand still
                    // appear under their new name.
                    String runId = runDir.getFileName().toString();
                    runs.add(new AuditRunInfo(runId, timestamp, runDir,
                            totalFindings, errors, warnings));
                } catch (Exception e) {
                    MellaRa.LOGGER.debug("Skipping unreadable audit run: {}", runDir, e);
                }
            }
        } catch (IOException e) {
            // Runs read before the scan failed are still returned.
            MellaRa.LOGGER.error("Failed to scan audit runs in {}", auditDir, e);
            // I/O error — return whatever we have
        }

        // Sort by runId (timestamp-based names sort chronologically)
        runs.sort(Comparator.comparing(AuditRunInfo::runId));
        return runs;
    }
}
