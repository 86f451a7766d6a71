/*
 * Checks treasure bag definitions and bag loot tables in two independent passes over the game
 * directory. The first pass reads every bag JSON, resolves its lootTable resource location to a
 * file through resolveLootTable, and reports bags whose table is unset or absent. The second pass
 * scans every loot table file in the bags folder, whether or not a bag refers to it, and reports
 * item entries that the context's isValidItem rejects. Per-file errors are recorded and the scan
 * moves on to the next file. A closing INFO finding sums up both passes.
 */
package com.mellara.common.audit.auditors;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mellara.common.audit.AuditContext;
import com.mellara.common.audit.AuditFinding;
import com.mellara.common.audit.Auditor;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Cross-references treasurebags_types/ against loot_tables/bags/ to find
 * missing loot tables and invalid item references.
 */
public class TreasureBagAuditor implements Auditor {

    private static final String ID = "treasure_bags";
    private static final String DISPLAY = "Treasure Bags";
    private static final String BAGS_DIR = "kubejs/data/runic_loot/treasurebags_types";
    private static final String LOOT_DIR = "kubejs/data/runic_loot/loot_tables/bags";
    private static final Gson GSON = new Gson();

    @Override public String getId() { return ID; }
    @Override public String getDisplayName() { return DISPLAY; }

    @Override
    public boolean isApplicable(AuditContext context) {
        // Only the bag definitions folder decides whether this auditor applies. A missing loot
        // table folder just skips the second pass.
        return Files.isDirectory(context.getGameDir().resolve(BAGS_DIR));
    }

    @Override
    public List<AuditFinding> audit(AuditContext context) {
        List<AuditFinding> findings = new ArrayList<>();
        Path baseDir = context.getGameDir();
        Path bagsPath = baseDir.resolve(BAGS_DIR);
        Path lootPath = baseDir.resolve(LOOT_DIR);

        if (!Files.isDirectory(bagsPath)) {
            findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
                    "Treasure bags directory not found, skipping", BAGS_DIR));
            return findings;
        }

        // totalBags counts every listed file, including ones that fail to parse or lack a
        // lootTable. missingTables counts only bags whose reference did not resolve to an existing
        // file.
        int totalBags = 0;
        int missingTables = 0;
        int invalidItems = 0;

        // Check each bag's loot table reference
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(bagsPath, "*.json")) {
            // The glob lists only *.json files directly inside the folder, not in subfolders, and
            // in no guaranteed order.
            for (Path file : stream) {
                totalBags++;
                String fileName = file.getFileName().toString();

                try {
                    String json = Files.readString(file);
                    BagType bag = GSON.fromJson(json, BagType.class);

                    // An empty or whitespace-only lootTable is treated like a missing one. It is
                    // reported but not added to missingTables.
                    if (bag == null || bag.lootTable == null || bag.lootTable.isBlank()) {
                        findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
                                "Bag '" + fileName + "' has no lootTable reference", BAGS_DIR));
                        continue;
                    }

                    // Resolve resource location to file path
                    Path resolved = resolveLootTable(bag.lootTable, baseDir);
                    // A null result means the reference had no namespace colon. It is reported the
                    // same way as a table file that does not exist.
                    if (resolved == null || !Files.exists(resolved)) {
                        findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
                                "Bag '" + fileName + "' references missing loot table: "
                                        + bag.lootTable, BAGS_DIR + "/" + fileName));
                        missingTables++;
                    }
                } catch (JsonSyntaxException | IOException e) {
                    // Catching errors per file keeps one malformed bag from stopping the rest of
                    // the scan.
                    findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
                            "Failed to process bag " + fileName + ": " + e.getMessage(), BAGS_DIR));
                }
            }
        } catch (IOException e) {
            // If listing fails partway through, the counters reflect only the files handled before
            // the error.
            findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
                    "Failed to scan bags directory: " + e.getMessage(), BAGS_DIR));
        }

        // Check loot table item references
        if (Files.isDirectory(lootPath)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(lootPath, "*.json")) {
                for (Path file : stream) {
                    String fileName = file.getFileName().toString();
                    try {
                        String json = Files.readString(file);
                        LootTable table = GSON.fromJson(json, LootTable.class);
                        // Tables, or pools further down, that lack the expected arrays are skipped
                        // without a finding.
                        if (table == null || table.pools == null) continue;
                        for (Pool pool : table.pools) {
                            if (pool.entries == null) continue;
                            for (Entry entry : pool.entries) {
                                // Only entries of type minecraft:item that have a name are
                                // checked; other entry types are ignored. Each failing entry is
                                // reported separately, so one unknown item used twice counts
                                // twice.
                                if ("minecraft:item".equals(entry.type)
                                        && entry.name != null
                                        && !context.isValidItem(entry.name)) {
                                    findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
                                            "Loot table '" + fileName + "' references unregistered item '"
                                                    + entry.name + "'", LOOT_DIR + "/" + fileName));
                                    invalidItems++;
                                }
                            }
                        }
                    } catch (JsonSyntaxException | IOException e) {
                        findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
                                "Failed to process loot table " + fileName + ": " + e.getMessage(),
                                LOOT_DIR));
                    }
                }
            } catch (IOException e) {
                findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
                        "Failed to scan loot tables: " + e.getMessage(), LOOT_DIR));
            }
        }

        // The summary is added even when a directory scan failed.
        findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
                "Audited " + totalBags + " bags, " + missingTables + " missing tables, "
                        + invalidItems + " invalid items", BAGS_DIR));

        return findings;
    }

    /**
     * Resolve a resource location like "runic_loot:bags/crit" to a file path.
     */
    private Path resolveLootTable(String resourceLocation, Path baseDir) {
        // Splits at the first colon, so 'runic_loot:bags/crit' gives namespace runic_loot and path
        // bags/crit. That resolves to kubejs/data/runic_loot/loot_tables/bags/crit.json under the
        // game directory. A reference without a colon yields null.
        int colon = resourceLocation.indexOf(':');
        if (colon == -1) return null;

        String namespace = resourceLocation.substring(0, colon);
        String path = resourceLocation.substring(colon + 1);
        return baseDir.resolve("kubejs/data/" + namespace + "/loot_tables/" + path + ".json");
    }

    // --- Private GSON POJOs ---

    private static class BagType {
        /**
         * Gson fills this field from the bag file's lootTable key and ignores the file's other
         * keys.
         */
        String lootTable;
    }

    private static class LootTable {
        List<Pool> pools;
    }

    private static class Pool {
        List<Entry> entries;
    }

    private static class Entry {
        String type;
        String name;
    }
}
