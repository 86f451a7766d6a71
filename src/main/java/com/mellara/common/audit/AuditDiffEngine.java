package com.mellara.common.audit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compares the {@code audit-report.json} files of two audit run directories.
 */
public final class AuditDiffEngine {

    private AuditDiffEngine() {}

    /**
     * Findings match when category, severity, message and context are all equal; a finding
     * reported twice in one run needs two matches in the other.
     */
    public static AuditDiffResult compare(Path runDirA, Path runDirB) throws IOException {
        // Run B's findings start out as introduced. Each one matched by a finding of run A is
        // taken out, so what remains exists only in B.
        List<JsonObject> introduced = readFindings(runDirB);
        List<JsonObject> fixed = new ArrayList<>();
        int persisting = 0;
        for (JsonObject finding : readFindings(runDirA)) {
            // JsonObject equality compares all four properties. remove drops one equal copy at a
            // time, so duplicates pair one for one. For example, two copies in A and one in B give
            // 1 persisting and 1 fixed.
            if (introduced.remove(finding)) persisting++;
            else fixed.add(finding);
        }
        // The run ids are the directory names.
        return new AuditDiffResult(runDirA.getFileName().toString(), runDirB.getFileName().toString(),
                fixed, introduced, persisting);
    }

    /** Non-INFO findings of a report, each with its category added. */
    private static List<JsonObject> readFindings(Path runDir) throws IOException {
        // A missing report throws IOException. Text that is not a JSON object throws from Gson and
        // ends the comparison.
        JsonObject root = JsonParser.parseString(Files.readString(runDir.resolve("audit-report.json")))
                .getAsJsonObject();
        List<JsonObject> findings = new ArrayList<>();
        for (Map.Entry<String, JsonElement> cat : root.getAsJsonObject("categories").entrySet()) {
            for (JsonElement e : cat.getValue().getAsJsonObject().getAsJsonArray("findings")) {
                JsonObject f = e.getAsJsonObject();
                // INFO findings are summaries, not problems.
                if ("INFO".equals(f.get("severity").getAsString())) continue;
                // Only these four fields are copied, so any other property of a report finding has
                // no effect on matching.
                JsonObject finding = new JsonObject();
                finding.addProperty("category", cat.getKey());
                finding.add("severity", f.get("severity"));
                finding.add("message", f.get("message"));
                finding.add("context", f.get("context"));
                findings.add(finding);
            }
        }
        return findings;
    }
}
