/*
 * Writes a small pack of lock-item, armor-set, tag, treasure-bag, loot-table and tooltip-script
 * files into a temporary game directory, starts one TestServer over it with six auditors enabled,
 * and drives the audit commands through the server console. Every test shares that server and
 * those files, so a test that changes a file puts it back in a finally block and the expected
 * totals stay the same for the others. Reports are read back through lastRun and findings, which
 * flatten audit-report.json into category to "SEVERITY message" lists.
 */
package com.mellara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Audit runs, diffs and lists, the audit inside a dump and run id completion, on pack files the test writes. */
class AuditJobsTest {
    /**
     * The lock-item file is JSON5: the content written below has line and block comments and
     * trailing commas, and its note string holds a comma and comment markers that must be read as
     * text, since the expected skill_gates info line still counts three entries.
     */
    static final String LOCK = "config/RunicSkills/runicskills.lockItems.json5";
    static final String BAGS = "kubejs/data/runic_loot/treasurebags_types/";
    static final String LOOT = "kubejs/data/runic_loot/loot_tables/bags/";
    static final String TAGS = "kubejs/data/kubejs/tags/items/";
    /**
     * Static, so one folder serves the whole class; start fills it before the server is created.
     */
    @TempDir
    static Path dir;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        // Three entries: the diamond gate is valid, the oldmod relic gives three findings
        // (unregistered item, lowercase skill name, level 40 beyond 1 to 32), and the two-skill
        // stick gate is the one the tooltip script matches exactly.
        write(LOCK, """
                {
                  // RunicSkills gates
                  lockItemList: [
                    { "item": "minecraft:diamond", "skills": [ { "skill": "Magic", "level": 12 }, ], "note": "https://a, /* kept */" },
                    /* from an old pack */
                    { "item": "oldmod:relic", "skills": [ { "skill": "strength", "level": 40 } ] },
                    { "item": "minecraft:stick", "skills": [ { "skill": "Magic", "level": 3 }, { "skill": "Strength", "level": 5 } ] },
                  ],
                }
                """);
        // The expected findings flag only the helmet of this set; the oldmod legs slot marked
        // mustBeEmpty gives no item error and is not listed under legacy content either.
        write("config/armorsets/iron.json", "{\"armorSetName\": \"iron\", \"head\": {\"itemKey\": \"minecraft:iron_helmet\"},"
                + " \"chest\": {\"itemKey\": \"minecraft:iron_chestplate\"}, \"legs\": {\"itemKey\": \"oldmod:legs\", \"mustBeEmpty\": true}}");
        // Of these four values only oldmod:gear is reported; the bare id and the #-prefixed tag
        // pass.
        write(TAGS + "gears.json", "{\"values\": [\"stone\", \"#forge:ingots\", \"oldmod:gear\", \"minecraft:iron_ingot\"]}");
        // Two bag types but only the common loot table exists, so rare.json gives the
        // missing-table error except in the one run where the diff test adds that table.
        write(BAGS + "common.json", "{\"lootTable\": \"runic_loot:bags/common\"}");
        write(BAGS + "rare.json", "{\"lootTable\": \"runic_loot:bags/rare\"}");
        // The apple passes, samplemod:sapphire is not registered, and the tag-typed entry is not
        // checked as an item.
        write(LOOT + "common.json", "{\"pools\": [{\"entries\": [{\"type\": \"minecraft:item\", \"name\": \"minecraft:apple\"},"
                + " {\"type\": \"minecraft:item\", \"name\": \"samplemod:sapphire\"}, {\"type\": \"minecraft:tag\", \"name\": \"oldmod:bits\"}]}]}");
        // Against the lock file: diamond differs (Magic 10 vs 12), elytra has no lock entry, stick
        // agrees, and the relic exists only in the lock file, which gives one of each in the sync
        // counts.
        write("kubejs/client_scripts/tooltips.js", """
                const gates = [
                  { item: 'minecraft:diamond', req: 'Magic 10' },
                  { item: 'minecraft:elytra', req: 'Magic 12' },
                  { item: 'minecraft:stick', req: 'Magic 3, Strength 5' },
                ]
                """);
        // These six ids are the ones the list test expects as ON; mod_versions is not named and
        // shows OFF.
        server = TestServer.start(dir, "[audit]", "enabled_auditors = [\"skill_gates\", \"treasure_bags\", \"armor_sets\","
                + " \"item_tags\", \"tooltip_sync\", \"legacy_content\"]");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    static void write(String path, String text) throws IOException {
        // Creates parent folders so new subtrees such as the armor set folder can be written;
        // writeString replaces any earlier content.
        Files.createDirectories(dir.resolve(path).getParent());
        Files.writeString(dir.resolve(path), text);
    }

    /** Runs an audit in a new second (run ids are whole seconds) and returns its last line. */
    static String audit(String args) throws Exception {
        // Waiting over a full second gives this run an id distinct from the one before, which the
        // diff test needs to name two runs.
        Thread.sleep(1100);
        server.run("mellara audit run" + args);
        return server.await("Audit complete");
    }

    static Path lastRun() throws Exception {
        // The run folder is the text after "to: " (four characters); it holds audit-report.json
        // and audit-report.md.
        String line = server.await("Reports written to: ");
        return Path.of(line.substring(line.indexOf("to: ") + 4));
    }

    /** Category to "SEVERITY message" lines of a report. */
    static Map<String, List<String>> findings(Path runDir) throws IOException {
        // A TreeMap orders categories by name, but the assertions use Map equality, so order
        // matters only in failure messages; within a category findings keep the report's order.
        Map<String, List<String>> out = new TreeMap<>();
        JsonObject cats = JsonParser.parseString(Files.readString(runDir.resolve("audit-report.json")))
                .getAsJsonObject().getAsJsonObject("categories");
        for (String cat : cats.keySet()) {
            for (JsonElement e : cats.getAsJsonObject(cat).getAsJsonArray("findings")) {
                JsonObject f = e.getAsJsonObject();
                out.computeIfAbsent(cat, k -> new ArrayList<>()).add(f.get("severity").getAsString() + " " + f.get("message").getAsString());
            }
        }
        return out;
    }

    static int runCount() {
        // list() returns null while the audit folder does not exist yet, counted as zero runs.
        String[] runs = dir.resolve("mellara_dumps/audit").toFile().list();
        return runs == null ? 0 : runs.length;
    }

    @Test
    void runsTheEnabledAuditorsOverThePackFiles() throws Exception {
        // Totals from the files written in start: errors 2 skill_gates + 2 treasure_bags + 1
        // armor_sets + 1 item_tags + 1 tooltip_sync = 7; warnings 1 + 1 + 3 legacy = 5; one info
        // line for each of the five other categories = 5.
        assertTrue(audit("").endsWith("Audit complete: 7 errors, 5 warnings, 5 info"));
        Path run = lastRun();
        assertEquals(Map.of(
                "skill_gates", List.of("ERROR Item 'oldmod:relic' is not registered",
                        "ERROR Item 'oldmod:relic' has invalid skill: 'strength'",
                        "WARNING Item 'oldmod:relic' has level 40 outside [1-32]", "INFO Audited 3 lock item entries"),
                "treasure_bags", List.of("ERROR Bag 'rare.json' references missing loot table: runic_loot:bags/rare",
                        "ERROR Loot table 'common.json' references unregistered item 'samplemod:sapphire'",
                        "INFO Audited 2 bags, 1 missing tables, 1 invalid items"),
                "armor_sets", List.of("ERROR Armor set 'iron.json' head item 'minecraft:iron_helmet' is not registered",
                        "INFO Audited 1 armor set files, 1 invalid items"),
                "item_tags", List.of("ERROR Tag 'gears.json' references unregistered item 'oldmod:gear'",
                        "INFO Audited 1 tag files, 1 invalid items"),
                "tooltip_sync", List.of("ERROR Gate mismatch for 'minecraft:diamond': tooltip='Magic 10' vs lockItems='Magic 12'",
                        "WARNING Tooltip gate for 'minecraft:elytra' (Magic 12) has no matching lockItems entry",
                        "INFO Sync: 1 matched, 1 mismatched, 1 tooltip-only, 1 lockItems-only"),
                "legacy_content", List.of(
                        "WARNING Mod 'oldmod' is not installed; 2 item reference(s) will be invalid: [oldmod:relic, oldmod:gear]",
                        "WARNING Mod 'samplemod' is installed but 1 item(s) not found — possible version mismatch: [samplemod:sapphire]",
                        "WARNING Mod 'minecraft' is installed but 1 item(s) not found — possible version mismatch: [minecraft:iron_helmet]")),
                findings(run));
        assertTrue(Files.readString(run.resolve("audit-report.md")).contains("| ERROR | Item 'oldmod:relic' is not registered |"));
    }

    @Test
    void runsTheNamedAuditorsWithThePostProcessor() throws Exception {
        // legacy_content runs as well though not named, and sees only the items these two auditors
        // flagged: oldmod:gear and the helmet give two warnings while the sapphire from treasure
        // bags is absent, hence 2, 2 and 2.
        assertTrue(audit(" item_tags armor_sets").endsWith("Audit complete: 2 errors, 2 warnings, 2 info"));
        assertEquals(Set.of("item_tags", "armor_sets", "legacy_content"), findings(lastRun()).keySet());
    }

    @Test
    void dryRunWritesNothingAndUnknownIdsRunNothing() throws Exception {
        int runs = runCount();
        // A dry run prints the same totals as a full run but must add no folder under
        // mellara_dumps/audit.
        assertTrue(audit(" --dry-run").endsWith("Audit complete: 7 errors, 5 warnings, 5 info (dry run)"));
        assertEquals(runs, runCount());
        // No auditor has this id, so the command stops before auditing.
        server.run("mellara audit run nothing");
        server.await("No valid auditors to run.");
    }

    @Test
    void listsEachAuditorOnOrOffByTheConfig() throws Exception {
        List<String> lines = server.run("mellara audit list");
        assertTrue(lines.contains(" [OFF] mod_versions - Mod Version / Metadata"));
        assertTrue(lines.contains(" [ON]  legacy_content - Legacy Content (post-processor)"));
        // ON lines carry two spaces after the tag so names line up with [OFF] lines; six of them
        // match enabled_auditors.
        assertEquals(6, lines.stream().filter(l -> l.startsWith(" [ON]  ")).count());
    }

    @Test
    void diffsTheLatestOrTheNamedRunsAfterAFix() throws Exception {
        audit("");
        Path a = lastRun();
        // An empty but present rare table clears the missing-table error for the second run only;
        // the finally block deletes it so later tests still see that error.
        write(LOOT + "rare.json", "{\"pools\": []}");
        try {
            audit("");
        } finally {
            Files.delete(dir.resolve(LOOT + "rare.json"));
        }
        String b = lastRun().getFileName().toString();
        // Fixed 1 is the rare.json error; Persisting 11 is the first run's 12 errors and warnings
        // less that one, so the info lines, whose counts differ between the runs, count as neither
        // fixed nor introduced.
        List<String> summary = List.of("  Fixed: 1", "  Introduced: 0", "  Persisting: 11");
        // With no ids the diff compares the latest two runs, here a and b.
        server.run("mellara audit diff");
        server.await("Persisting");
        assertTrue(server.since().containsAll(summary));
        server.run("mellara audit diff " + a.getFileName() + " " + b);
        server.await("Persisting");
        assertTrue(server.since().containsAll(summary));
        // The diff report lands beside the run folders, named after both run ids.
        JsonObject written = JsonParser.parseString(Files.readString(a.resolveSibling(
                "audit-diff_" + a.getFileName() + "_vs_" + b + ".json"))).getAsJsonObject();
        assertEquals("Bag 'rare.json' references missing loot table: runic_loot:bags/rare",
                written.getAsJsonArray("fixed").get(0).getAsJsonObject().get("message").getAsString());
        // A run id with no folder gives the not-found message naming it.
        server.run("mellara audit diff " + a.getFileName() + " 20000101_000000");
        server.await("Audit run not found: 20000101_000000");
        // A tab as the argument asks for run id completion; the first reply line includes b's id.
        assertTrue(server.run("mellara audit diff " + a.getFileName() + " \t").get(0).contains(b));
    }

    @Test
    void malformedFilesBecomeFindingsAndTheRunGoesOn() throws Exception {
        // Kept so the finally block can restore the lock file the other tests depend on.
        String lock = Files.readString(dir.resolve(LOCK));
        // Broken JSON: skill_gates reports a parse error, and tooltip_sync, which reads the same
        // file, reports its own.
        write(LOCK, "{ lockItemList: [ { \"item\": } ] }");
        write("config/armorsets/empty.json", "");
        write(BAGS + "nobag.json", "{}");
        write(TAGS + "odd.json", "{\"values\": [\"Not An Id!\"]}");
        write(TAGS + "empty.json", " ");
        Map<String, List<String>> f;
        Map<String, List<String>> emptyLock;
        try {
            audit("");
            f = findings(lastRun());
            // A second run over an empty lock file, where skill_gates reports only the missing
            // list.
            write(LOCK, "");
            audit("");
            emptyLock = findings(lastRun());
        } finally {
            write(LOCK, lock);
            // Each added file is deleted so later audits count only the original files.
            for (String p : List.of("config/armorsets/empty.json", BAGS + "nobag.json", TAGS + "odd.json", TAGS + "empty.json")) {
                Files.delete(dir.resolve(p));
            }
        }
        assertTrue(f.get("skill_gates").get(0).startsWith("ERROR JSON parse failed: "));
        assertTrue(f.get("tooltip_sync").get(0).startsWith("ERROR Failed to parse lockItems: "));
        // Empty files add no finding of their own; the other files are still audited.
        assertEquals("INFO Audited 2 armor set files, 1 invalid items", f.get("armor_sets").get(1));
        assertTrue(f.get("treasure_bags").contains("ERROR Bag 'nobag.json' has no lootTable reference"));
        assertTrue(f.get("item_tags").contains("ERROR Tag 'odd.json' references unregistered item 'Not An Id!'"));
        assertEquals(List.of("ERROR lockItemList is null or missing"), emptyLock.get("skill_gates"));
    }

    @Test
    void dumpAllHoldsTheAudit() throws Exception {
        // A full dump also runs the audit into an audit subfolder of the dump, with the same error
        // and warning totals as a standalone run.
        server.run("mellara dump all");
        String out = server.await("  Output: ");
        // The dump's run folder is the text after ": " in the Output line.
        Path report = Path.of(out.substring(out.indexOf(": ") + 2)).resolve("audit/audit-report.json");
        JsonObject summary = JsonParser.parseString(Files.readString(report)).getAsJsonObject().getAsJsonObject("summary");
        assertEquals(7, summary.get("errors").getAsInt());
        assertEquals(5, summary.get("warnings").getAsInt());
    }
}
