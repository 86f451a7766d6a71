package com.mellara.common.audit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

/**
 * Generates JSON and Markdown audit reports from an {@link AuditResult}.
 *
 * <p>Output format is versioned ({@code schemaVersion: 2}).
 * All writes go through {@link AtomicFileWriter}.
 */
public class AuditReport {

    /**
     * ISO_INSTANT prints the instant in UTC with a trailing Z, for example
     * 2024-01-02T03:04:05.678Z, keeping fractional seconds when present.
     */
    private static final DateTimeFormatter ISO_FMT =
            DateTimeFormatter.ISO_INSTANT;
    /**
     * This pattern has no zone, so callers pass an OffsetDateTime at UTC; the literal suffix only
     * labels it.
     */
    private static final DateTimeFormatter DISPLAY_FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'");
    /**
     * The explicit UTC zone is required because Instant has no zone and formatting it with a date
     * pattern alone throws.
     */
    private static final DateTimeFormatter RUN_ID_FORMAT =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").withZone(ZoneOffset.UTC);

    /**
     * Result of writing an audit report, including the resolved run directory.
     *
     * @param reportDir path to the directory containing the generated report files
     * @param runId     the timestamp-based identifier assigned to this run
     */
    public record WriteResult(Path reportDir, String runId) {}

    /**
     * Write a standalone audit report to {@code outputDir/audit/<run-id>/}.
     *
     * <p>The {@code runId} is a UTC timestamp in the form {@code yyyyMMdd_HHmmss}.
     * Runs started in different seconds each get their own sub-directory.
     * Returns a {@link WriteResult} containing the path to the generated run
     * directory and its {@code runId}.
     */
    public static WriteResult write(AuditResult result, Path outputDir) throws IOException {
        // The run directory name comes from the result's creation instant, not the write time, so
        // writing the same result twice targets the same directory and overwrites its two files.
        String runId = RUN_ID_FORMAT.format(result.getTimestamp());
        // Two results created within the same UTC second map to the same directory, and the later
        // write replaces the earlier report.
        Path reportDir = outputDir.resolve("audit").resolve(runId);

        writeJson(result, reportDir.resolve("audit-report.json"));
        writeMarkdown(result, reportDir.resolve("audit-report.md"));

        return new WriteResult(reportDir, runId);
    }

    /**
     * Write audit artifacts into {@code runDir/audit/}.
     *
     * @return the {@code audit/} sub-directory
     */
    public static Path writeIntoDumpRun(AuditResult result, Path runDir) throws IOException {
        // Unlike write, no timestamped sub-directory is added here, so repeated calls into the
        // same run directory replace the previous audit files.
        Path auditDir = runDir.resolve("audit");
        writeJson(result, auditDir.resolve("audit-report.json"));
        writeMarkdown(result, auditDir.resolve("audit-report.md"));
        return auditDir;
    }

    private static void writeJson(AuditResult result, Path path) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", 2);
        // The JSON timestamp keeps sub-second precision, while the directory name is truncated to
        // whole seconds.
        root.addProperty("timestamp", ISO_FMT.format(result.getTimestamp().atOffset(ZoneOffset.UTC)));
        root.addProperty("modVersion", result.getModVersion());

        JsonObject summary = new JsonObject();
        // Total counts every finding, so it equals errors plus warnings plus info only while those
        // are the sole severities.
        summary.addProperty("totalFindings", result.getFindings().size());
        summary.addProperty("errors", result.totalErrors());
        summary.addProperty("warnings", result.totalWarnings());
        summary.addProperty("info", result.totalInfos());
        root.add("summary", summary);

        JsonObject categories = new JsonObject();
        // byCategory returns a HashMap, so category order is not insertion order; StableJson is
        // relied on for a stable key order in the written file.
        for (Map.Entry<String, List<AuditFinding>> entry : result.byCategory().entrySet()) {
            JsonObject cat = new JsonObject();
            JsonArray findingArray = new JsonArray();
            for (AuditFinding f : entry.getValue()) {
                JsonObject fo = new JsonObject();
                fo.addProperty("severity", f.getSeverity().name());
                fo.addProperty("message", f.getMessage());
                fo.add("context", f.getStructuredContext().toJson());
                findingArray.add(fo);
            }
            cat.add("findings", findingArray);
            categories.add(entry.getKey(), cat);
        }
        root.add("categories", categories);

        // A reader of the target path sees either the old file or the complete new one.
        AtomicFileWriter.write(path, StableJson.toStableJson(root, true));
    }

    private static void writeMarkdown(AuditResult result, Path path) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("# Pack Master Audit Report\n\n");
        sb.append("**Generated**: ").append(DISPLAY_FMT.format(result.getTimestamp().atOffset(ZoneOffset.UTC))).append("  \n");
        sb.append("**Version**: ").append(result.getModVersion()).append("\n\n");

        // Summary
        sb.append("## Summary\n\n");
        sb.append("| Severity | Count |\n");
        sb.append("|----------|------:|\n");
        sb.append("| Errors   | ").append(result.totalErrors()).append(" |\n");
        sb.append("| Warnings | ").append(result.totalWarnings()).append(" |\n");
        sb.append("| Info     | ").append(result.totalInfos()).append(" |\n");
        sb.append("| **Total** | **").append(result.getFindings().size()).append("** |\n\n");

        sb.append("---\n\n");

        // Per-category tables
        for (Map.Entry<String, List<AuditFinding>> entry : result.byCategory().entrySet()) {
            String category = entry.getKey();
            List<AuditFinding> findings = entry.getValue();

            sb.append("## ").append(category).append("\n\n");

            // Separate INFO from actionable findings; only the latter go in the table.
            List<AuditFinding> issues = findings.stream()
                    .filter(f -> f.getSeverity() != AuditFinding.Severity.INFO)
                    .toList();
            List<AuditFinding> infos = findings.stream()
                    .filter(f -> f.getSeverity() == AuditFinding.Severity.INFO)
                    .toList();

            if (issues.isEmpty()) {
                sb.append("No issues found.\n\n");
            } else {
                sb.append("| Severity | Message | Context |\n");
                sb.append("|----------|---------|----------|\n");
                for (AuditFinding f : issues) {
                    sb.append("| ").append(f.getSeverity().name())
                      .append(" | ").append(esc(f.getMessage()))
                      .append(" | ").append(esc(f.getContext()))
                      .append(" |\n");
                }
                sb.append("\n");
            }

            for (AuditFinding f : infos) {
                // Info messages are written without escaping, so an asterisk or newline in a
                // message changes the Markdown formatting.
                sb.append("*").append(f.getMessage()).append("*\n\n");
            }
        }

        sb.append("---\n");
        sb.append("*Report generated by Pack Master v").append(result.getModVersion()).append("*\n");

        AtomicFileWriter.write(path, sb.toString());
    }

    /** Escape pipe characters and flatten newlines for markdown table cells. */
    private static String esc(String text) {
        // A null message or context becomes an empty cell instead of the text "null".
        if (text == null) return "";
        // An escaped pipe keeps the cell from splitting, and a newline would end the table row.
        return text.replace("|", "\\|").replace("\n", " ");
    }
}
