/*
 * Turns a DiffReport into one JSON document. It holds both run headers, the summary counts
 * including unchanged, the per-dataset counts, the added and removed path lists, and each changed
 * file with its field path, old value and new value. The tree is rendered by
 * StableJson.toStableJson with the pretty flag passed through, and then stored with
 * AtomicFileWriter. Each output value is read from the report's getters, so the report is left
 * unchanged.
 */
package com.mellara.common.diff;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

public final class DiffWriter {
    private DiffWriter() {}

    public static void write(DiffReport report, Path outputPath, boolean pretty) throws IOException {
        JsonObject json = new JsonObject();

        JsonObject runA = new JsonObject();
        runA.addProperty("run_id", report.getRunIdA());
        runA.addProperty("timestamp", report.getTimestampA());
        json.add("run_a", runA);

        JsonObject runB = new JsonObject();
        runB.addProperty("run_id", report.getRunIdB());
        runB.addProperty("timestamp", report.getTimestampB());
        json.add("run_b", runB);

        JsonObject summary = new JsonObject();
        summary.addProperty("added", report.getAdded().size());
        summary.addProperty("removed", report.getRemoved().size());
        summary.addProperty("changed", report.getChanged().size());
        // Unchanged has no list in the report, so only its count is written.
        summary.addProperty("unchanged", report.getUnchangedCount());
        json.add("summary", summary);

        JsonObject datasets = new JsonObject();
        for (Map.Entry<String, DiffReport.DatasetSummary> entry : report.getDatasetSummaries().entrySet()) {
            JsonObject ds = new JsonObject();
            ds.addProperty("added", entry.getValue().added());
            ds.addProperty("removed", entry.getValue().removed());
            ds.addProperty("changed", entry.getValue().changed());
            // Keys come in the report map's order, which DiffEngine sorts by dataset name.
            datasets.add(entry.getKey(), ds);
        }
        json.add("datasets", datasets);

        JsonArray addedArr = new JsonArray();
        report.getAdded().forEach(addedArr::add);
        json.add("added", addedArr);

        JsonArray removedArr = new JsonArray();
        report.getRemoved().forEach(removedArr::add);
        json.add("removed", removedArr);

        JsonArray changedArr = new JsonArray();
        for (EntryDiff diff : report.getChanged()) {
            JsonObject diffObj = new JsonObject();
            diffObj.addProperty("id", diff.resourceId());
            diffObj.addProperty("dataset", diff.dataset());
            diffObj.addProperty("file_path", diff.filePath());

            JsonArray fieldsArr = new JsonArray();
            for (EntryDiff.FieldChange fc : diff.changes()) {
                JsonObject fcObj = new JsonObject();
                fcObj.addProperty("path", fc.fieldPath());
                fcObj.addProperty("old", fc.oldValue());
                // A null value, such as a parse error with no exception message, is written by
                // Gson as JSON null.
                fcObj.addProperty("new", fc.newValue());
                fieldsArr.add(fcObj);
            }
            diffObj.add("fields", fieldsArr);
            changedArr.add(diffObj);
        }
        json.add("changed", changedArr);

        AtomicFileWriter.write(outputPath, StableJson.toStableJson(json, pretty));
    }
}
