package com.mellara.common.audit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Writes an {@link AuditDiffResult} as one JSON file. It is a file, not a directory, so
 * {@link AuditRunDiscovery} never takes it for a run.
 */
public final class AuditDiffWriter {

    private AuditDiffWriter() {}

    /** Writes {@code dir/audit-diff_<runA>_vs_<runB>.json}. */
    public static void write(AuditDiffResult result, Path dir) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("runA", result.getRunIdA());
        root.addProperty("runB", result.getRunIdB());

        // persisting is reported only here, as a number. fixed and introduced also appear below as
        // full arrays.
        JsonObject summary = new JsonObject();
        summary.addProperty("fixed", result.fixedCount());
        summary.addProperty("introduced", result.introducedCount());
        summary.addProperty("persisting", result.persistingCount());
        root.add("summary", summary);

        JsonArray fixed = new JsonArray();
        // The findings go in as the same JsonObject instances, in the order the result holds them.
        result.getFixed().forEach(fixed::add);
        root.add("fixed", fixed);
        JsonArray introduced = new JsonArray();
        result.getIntroduced().forEach(introduced::add);
        root.add("introduced", introduced);

        // The name comes from the run ids as they are: runs "a" and "b" give
        // audit-diff_a_vs_b.json. The file is always pretty-printed.
        AtomicFileWriter.write(dir.resolve("audit-diff_" + result.getRunIdA() + "_vs_" + result.getRunIdB() + ".json"),
                StableJson.toStableJson(root, true));
    }
}
