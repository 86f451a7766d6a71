/*
 * Builds one JSON record for each game rule the server reports, with its name, translation key,
 * category, a type label, and its current and default values. The records go to game_rules.json
 * and again to an index.json that lists them as entries. The dump needs a running server; without
 * one it returns an empty result before visiting anything. In a dry run the rules are still
 * collected and counted, but no file is written and the written-file count stays 0.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mellara.MellaRa;
import com.mellara.common.dump.DatasetDumper;
import com.mellara.common.dump.DumpFilter;
import com.mellara.common.dump.DumpResult;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;

/**
 * Dumps the server's game rules: name, category, type, current value and default value.
 * Rule names such as doDaylightCycle are not resource IDs, so all rules go into one file.
 */
public class GameRuleDumper implements DatasetDumper {

    @Override
    public String getDatasetId() {
        return "game_rules";
    }

    @Override
    public String getDescription() {
        return "All game rules with category, type, current value, and default.";
    }

    @Override
    public List<String> getSupportedFilters() {
        return List.of();
    }

    @Override
    public boolean requiresWorldContext() {
        return true;
    }

    @Override
    public DumpResult dump(Path outputDir, DumpFilter filter, MinecraftServer server,
                           boolean pretty, boolean dryRun, String runTimestamp) {
        long startTime = System.currentTimeMillis();
        List<DumpResult.DumpError> errors = new ArrayList<>();

        // The game rules belong to the server, so without one an empty result is returned.
        if (server == null) {
            // All counts are zero here, and the output directory is passed along although nothing
            // is written to it.
            return new DumpResult(getDatasetId(), 0, 0, 0, 0, outputDir, errors);
        }

        GameRules gameRules = server.m_129900_();
        JsonArray rules = new JsonArray();
        // The visitor is called with a key and its type; each call reads the current value from
        // this server's rules and appends one record, so the array ends with one record per
        // visited rule.
        GameRules.m_46164_(new GameRules.GameRuleTypeVisitor() {
            @Override
            public <T extends GameRules.Value<T>> void m_6889_(GameRules.Key<T> key, GameRules.Type<T> type) {
                T value = gameRules.m_46170_(key);
                JsonObject rule = new JsonObject();
                rule.addProperty("name", key.m_46328_());
                rule.addProperty("description_id", key.m_46331_());
                rule.addProperty("category", key.m_46332_().name());
                // Only boolean and integer values get fixed labels; any other value is labelled
                // with its runtime class's simple name.
                rule.addProperty("type", value instanceof GameRules.BooleanValue ? "boolean"
                    : value instanceof GameRules.IntegerValue ? "integer" : value.getClass().getSimpleName());
                rule.add("value", toJson(value));
                // The default comes from the rule's type, not from this server's rules, so a
                // changed rule shows a value that differs from its default.
                rule.add("default", toJson(type.m_46352_()));
                rules.add(rule);
            }
        });

        int writtenFiles = 0;
        if (!dryRun) {
            try {
                JsonObject root = new JsonObject();
                root.addProperty("dataset", getDatasetId());
                root.add("rules", rules);
                JsonObject meta = new JsonObject();
                meta.addProperty("dump_timestamp", runTimestamp);
                // Only game_rules.json carries the run timestamp; index.json is written without
                // it.
                root.add("mellara_meta", meta);
                // StableJson sorts object keys on output, so each record's keys appear
                // alphabetically in the file whatever order the addProperty calls above use.
                AtomicFileWriter.write(outputDir.resolve("game_rules.json"),
                    StableJson.toStableJson(root, pretty));
                writtenFiles++;

                // The index lists every rule as an entry, so it exports to CSV one row per rule.
                JsonObject index = new JsonObject();
                index.addProperty("dataset", getDatasetId());
                index.addProperty("total_count", rules.size());
                // The same rules array is added to both roots, so both files list identical
                // records.
                index.add("entries", rules);
                AtomicFileWriter.write(outputDir.resolve("index.json"),
                    StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                // A write failure is only logged: if game_rules.json was written before it, the
                // returned count stays 1, otherwise 0.
                MellaRa.LOGGER.error("Failed to write game rules", e);
            }
        }

        // The duration covers visiting the rules and, outside a dry run, writing both files.
        long duration = System.currentTimeMillis() - startTime;
        return new DumpResult(getDatasetId(), rules.size(), writtenFiles, errors.size(),
            duration, outputDir, errors);
    }

    /** Boolean and integer rules give JSON booleans and numbers; other rules their serialized text. */
    private static JsonPrimitive toJson(GameRules.Value<?> value) {
        if (value instanceof GameRules.BooleanValue b) return new JsonPrimitive(b.m_46223_());
        if (value instanceof GameRules.IntegerValue i) return new JsonPrimitive(i.m_46288_());
        return new JsonPrimitive(value.m_5831_());
    }
}
