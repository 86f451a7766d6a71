package com.mellara.common.export;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellara.common.io.AtomicFileWriter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Exports a dataset's index.json to CSV format. Nested values are written as quoted JSON.
 */
public class CsvExporter {

    /**
     * Export a dataset's index.json to CSV.
     *
     * @param datasetDir Dataset directory containing index.json
     * @param outputPath Output CSV file path
     * @param delimiter CSV delimiter
     * @return number of rows exported
     */
    public static int export(Path datasetDir, Path outputPath, String delimiter) throws IOException {
        // Only the fixed file name index.json inside datasetDir is read; a missing file is
        // reported as an IOException rather than producing an empty CSV.
        Path indexPath = datasetDir.resolve("index.json");
        if (!Files.exists(indexPath)) {
            throw new IOException("No index.json found in " + datasetDir);
        }

        String content = Files.readString(indexPath);
        JsonObject index = JsonParser.parseString(content).getAsJsonObject();

        if (!index.has("entries") || !index.get("entries").isJsonArray()) {
            throw new IOException("index.json has no entries array");
        }

        JsonArray entries = index.getAsJsonArray("entries");
        // An empty entries array still writes a file, holding a single comment line and no header,
        // and reports zero rows.
        if (entries.isEmpty()) {
            AtomicFileWriter.write(outputPath, "# No entries\n");
            return 0;
        }

        // Collect all column names from first pass
        LinkedHashSet<String> columns = new LinkedHashSet<>();
        // Columns are the union of keys over all object entries, in first-seen order, so an entry
        // lacking a key gets an empty cell rather than shifting later columns.
        for (JsonElement entry : entries) {
            if (entry.isJsonObject()) {
                for (String key : entry.getAsJsonObject().keySet()) columns.add(key);
            }
        }

        // Build CSV
        StringBuilder sb = new StringBuilder();

        // Header
        List<String> escapedCols = new ArrayList<>(columns.size());
        for (String col : columns) escapedCols.add(csvEscape(col, delimiter));
        sb.append(String.join(delimiter, escapedCols)).append("\n");

        // Rows
        int rows = 0;
        for (JsonElement entry : entries) {
            // Non-object entries add no row and are not counted.
            if (!entry.isJsonObject()) continue;
            JsonObject obj = entry.getAsJsonObject();
            List<String> values = new ArrayList<>();
            for (String col : columns) {
                JsonElement val = obj.get(col);
                if (val == null || val.isJsonNull()) {
                    values.add("");
                } else if (val.isJsonPrimitive()) {
                    values.add(csvEscape(val.getAsString(), delimiter));
                } else {
                    // JSON arrays/objects → quote as JSON string
                    values.add("\"" + val.toString().replace("\"", "\"\"") + "\"");
                }
            }
            sb.append(String.join(delimiter, values)).append("\n");
            rows++;
        }

        AtomicFileWriter.write(outputPath, sb.toString());
        return rows;
    }

    /**
     * Quotes a field only when it holds the delimiter, a quote, CR or LF, doubling inner quotes;
     * a"b becomes "a""b". Null becomes an empty field.
     */
    private static String csvEscape(String s, String delimiter) {
        if (s == null) return "";
        if (s.contains(delimiter) || s.contains("\"") || s.contains("\n") || s.contains("\r")) {
            return "\"" + s.replace("\"", "\"\"") + "\"";
        }
        return s;
    }
}
