/*
 * Ordered tests sharing one server and its growing run history: the first test saves its full dump
 * in full, and later tests compare their counts to it. Later tests also rely on earlier runs,
 * since the newest listed run in test 6 is test 4's single-entry dump and the exports read the
 * latest run. dump returns the run folder from the Output line, ids reads a dataset index, runIds
 * lists every run folder two levels under mellara_dumps, and count measures dataset files through
 * checksum keys.
 */
package com.mellara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellara.common.dump.DatasetRegistry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Dumps, runs, diffs, exports and run id completion. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DumpJobsTest {
    @TempDir
    static Path dir;
    static TestServer server;
    /**
     * Set by the first test and read by the dry-run, filter, id and export tests; null if the
     * first test did not run.
     */
    static Path full;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /** Runs a dump and returns its run directory, taken from the Output line. */
    private static Path dump(String line) throws Exception {
        server.run(line);
        // Cuts the "  Output: " prefix, leaving the run folder path.
        return Path.of(server.await("  Output: ").substring("  Output: ".length()));
    }

    private static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    private static List<String> ids(Path runDir, String dataset) throws Exception {
        JsonArray entries = json(runDir.resolve("datasets/" + dataset + "/index.json")).getAsJsonArray("entries");
        return entries.asList().stream().map(e -> e.getAsJsonObject().get("id").getAsString()).toList();
    }

    private static List<String> runIds() throws Exception {
        // Runs sit two levels down, mellara_dumps/<folder>/<run id>; Files.list throws a checked
        // exception, so it is wrapped to fit the lambda.
        try (Stream<Path> runs = Files.list(server.gameDir.resolve("mellara_dumps")).filter(Files::isDirectory)
                .flatMap(p -> { try { return Files.list(p); } catch (Exception e) { throw new RuntimeException(e); } })) {
            // Sorted by name; listsRunsNewestFirst expects the list to show these in reverse
            // order.
            return runs.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    /** Dataset files, without index files, whose checksum key contains the text. */
    private static long count(Map<String, JsonElement> sums, String part) {
        // Gives the number of dataset files a diff compares; for example "/enchantments/" counts
        // the enchantment entry files, leaving out their index.json.
        return sums.keySet().stream().filter(k -> k.startsWith("datasets/") && k.contains(part) && !k.endsWith("/index.json")).count();
    }

    @Test
    @Order(1)
    void dumpsEverythingWithMetadataAndChecksums() throws Exception {
        // Must run before any dump, so no runs exist for the pack yet.
        assertTrue(server.run("mellara runs list").get(0).contains("No dump runs found for pack"));
        Path run = full = dump("mellara dump all");
        for (String f : List.of("manifest.json", "modlist.json", "index.json", "README.txt")) {
            assertTrue(Files.isRegularFile(run.resolve(f)), f);
        }
        for (String id : DatasetRegistry.getDatasetIds()) {
            assertTrue(Files.isDirectory(run.resolve("datasets/" + id)), id);
        }
        JsonObject summary = json(run.resolve("index.json")).getAsJsonObject("summary");
        assertEquals(31, summary.get("total_datasets").getAsInt());
        // Built from the written summary, so the console totals must match index.json.
        String totals = "Dump complete! " + summary.get("total_entries") + " entries, " + summary.get("total_files") + " files";
        assertTrue(server.since().stream().anyMatch(l -> l.contains(totals)), totals);
        Map<String, JsonElement> sums = json(run.resolve("checksums.json")).asMap();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(run.resolve("datasets"))) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        // Checksums also cover manifest.json and README.txt at the run root; the root index.json
        // and modlist.json are not compared here.
        files.add(run.resolve("manifest.json"));
        files.add(run.resolve("README.txt"));
        for (Path f : files) {
            // Checksum keys use forward slashes, so backslash separators are replaced before
            // lookup.
            String key = run.relativize(f).toString().replace('\\', '/');
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(f)));
            assertEquals(hash, sums.get(key).getAsString(), key);
        }
    }

    @Test
    @Order(2)
    void dryRunsCountAndWriteNothing() throws Exception {
        Thread.sleep(1100);
        List<String> before = runIds();
        server.run("mellara dump all --dry-run");
        int total = json(full.resolve("index.json")).getAsJsonObject("summary").get("total_entries").getAsInt();
        // A dry run of all datasets must count the same total_entries as the full dump.
        assertTrue(server.await("Dry run complete: ").endsWith("Dry run complete: " + total + " entries across 31 datasets"));
        server.run("mellara dump enchantments --dry-run");
        int enchantments = ids(full, "enchantments").size();
        assertTrue(server.await("Dry run complete: ").endsWith(": " + enchantments + " entries across 1 datasets"));
        // Neither dry run may add a run folder.
        assertEquals(before, runIds());
    }

    @Test
    @Order(3)
    void filtersKeepOnlyMatchingEntries() throws Exception {
        Path run = dump("mellara dump \"registries/items\" --filter namespace=samplemod");
        List<String> ids = ids(run, "registries/items");
        assertFalse(ids.isEmpty());
        assertTrue(ids.stream().allMatch(id -> id.startsWith("samplemod:")), ids.toString());
        // The first console line of this dump echoes the filter it applies.
        assertTrue(server.since().get(0).endsWith("Dumping 'registries/items' with filters: namespace=samplemod..."));

        // Two comma-separated filters must both hold for every kept entry.
        run = dump("pm dump \"registries/items\" --filter namespace=minecraft, path_contains=iron");
        ids = ids(run, "registries/items");
        assertFalse(ids.isEmpty());
        assertTrue(ids.stream().allMatch(id -> id.startsWith("minecraft:") && id.contains("iron")), ids.toString());

        run = dump("mellara dump enchantments --filter category=weapon");
        JsonArray entries = json(run.resolve("datasets/enchantments/index.json")).getAsJsonArray("entries");
        // The weapon filter keeps some enchantments but not all of them.
        assertTrue(entries.size() > 0 && entries.size() < ids(full, "enchantments").size());
        entries.forEach(e -> assertEquals("weapon", e.getAsJsonObject().get("category").getAsString()));
    }

    @Test
    @Order(4)
    void dumpsOneEntryById() throws Exception {
        Path run = dump("mellara dump villager_trades --id \"minecraft:farmer\"");
        try (Stream<Path> files = Files.list(run.resolve("datasets/villager_trades/by_profession"))) {
            // Only the requested profession is written, its colon replaced by a double underscore
            // in the file name.
            assertEquals(List.of("minecraft__farmer"), files.map(p -> p.getFileName().toString()).toList());
        }
        // Gives the second dump a run id distinct from the first.
        Thread.sleep(1100);
        run = dump("mellara dump enchantments --id minecraft:sharpness");
        assertEquals(List.of("minecraft:sharpness"), ids(run, "enchantments"));
        try (Stream<Path> files = Files.list(run.resolve("datasets/enchantments/by_mod/minecraft"))) {
            assertEquals(List.of("sharpness.json"), files.map(p -> p.getFileName().toString()).toList());
        }
    }

    @Test
    @Order(5)
    void writesToAnOutputInsideTheGameDirOnly() throws Exception {
        Path run = dump("mellara dump \"registries/items\" --output sub/dir");
        // With --output the run folder sits two levels below the given folder,
        // sub/dir/<folder>/<run id>.
        assertEquals(dir.resolve("sub/dir").toAbsolutePath().normalize(), run.getParent().getParent());
        assertTrue(Files.isRegularFile(run.resolve("datasets/registries/items/index.json")));

        // A path that leaves the game directory is refused and nothing is written outside it.
        assertTrue(server.run("mellara dump \"registries/items\" --output \"../outside\"").get(0)
                .endsWith("Refused --output path (must stay inside the server directory): ../outside"));
        assertFalse(Files.exists(dir.resolveSibling("outside")));
    }

    @Test
    @Order(6)
    void listsRunsNewestFirst() throws Exception {
        List<String> lines = server.run("mellara runs list");
        List<String> ids = runIds();
        assertTrue(lines.get(0).endsWith("(" + ids.size() + " total):"));
        // The first word of each listed line is a run id; runs written under --output are not in
        // runIds, and the equality shows they are not listed either.
        List<String> listed = lines.subList(1, lines.size()).stream().map(l -> l.trim().split(" ")[0]).toList();
        assertEquals(ids.stream().sorted(Comparator.reverseOrder()).toList(), listed);
        // The newest run is test 4's sharpness dump: 1 dataset, 1 entry.
        assertTrue(lines.get(1).endsWith("| 1 datasets, 1 entries"));
    }

    @Test
    @Order(7)
    void diffsRunsWithFiltersAndHandEdits() throws Exception {
        // Both pauses give the two full dumps distinct run ids, so the diff has two runs to
        // compare.
        Thread.sleep(1100);
        Path a = dump("mellara dump all");
        Thread.sleep(1100);
        Path b = dump("mellara dump all");
        String idA = a.getFileName().toString();
        String idB = b.getFileName().toString();
        // Tab completion offers both run ids and the word latest.
        assertTrue(server.run("mellara diff \t").get(0).contains(idA + " " + idB + " latest"));

        Map<String, JsonElement> sums = json(a.resolve("checksums.json")).asMap();
        long files = count(sums, "/");
        server.run("mellara diff latest");
        // latest compares the newest run B with the one before, A; with no edits every dataset
        // file is unchanged.
        assertTrue(server.await("Diff complete: ").endsWith("0 added, 0 removed, 0 changed, " + files + " unchanged"));
        // Every later diff of A and B rewrites this report, so each read below sees the latest
        // diff.
        Path report = a.getParent().resolve("diff_" + idA + "_vs_" + idB + ".json");
        assertEquals(files, json(report).getAsJsonObject("summary").get("unchanged").getAsLong());

        // Edit an entry of the older run by hand, with its checksum line.
        String key = "datasets/enchantments/by_mod/minecraft/sharpness.json";
        // The exact text "\"max_level\": 5" must appear in the stored file for this replacement to
        // change anything.
        String edited = Files.readString(a.resolve(key)).replace("\"max_level\": 5", "\"max_level\": 4");
        Files.writeString(a.resolve(key), edited);
        JsonObject checksums = json(a.resolve("checksums.json"));
        // The edited file's SHA-256 replaces its checksum entry in run A.
        checksums.addProperty(key, HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(edited.getBytes())));
        Files.writeString(a.resolve("checksums.json"), checksums.toString());

        server.run("mellara diff latest --dataset enchantments");
        // Unchanged is the enchantment file count less the one edited file.
        assertTrue(server.await("Diff complete: ").endsWith("0 added, 0 removed, 1 changed, " + (count(sums, "/enchantments/") - 1) + " unchanged"));
        JsonObject changed = json(report).getAsJsonArray("changed").get(0).getAsJsonObject();
        assertEquals("minecraft:sharpness", changed.get("id").getAsString());
        // old comes from run A, where the value was edited to 4, and new from B; both are written
        // as strings.
        assertEquals("{\"new\":\"5\",\"old\":\"4\",\"path\":\"max_level\"}", changed.getAsJsonArray("fields").get(0).toString());

        server.run("mellara diff " + idA + " " + idB + " --namespace samplemod");
        // The edit is in the minecraft namespace, so every samplemod file stays unchanged.
        assertTrue(server.await("Diff complete: ").endsWith("0 changed, " + count(sums, "/samplemod/") + " unchanged"));
        server.run("mellara diff " + idA + " " + idB + " --dataset \"registries/items\"");
        assertTrue(server.await("Diff complete: ").endsWith("0 changed, " + count(sums, "/registries/items/") + " unchanged"));
        server.run("mellara diff " + idA + " 20000101_000000");
        // One of the two ids has no run folder.
        server.await("Could not find one or both runs.");
    }

    @Test
    @Order(8)
    void exportsCsvAndTsvFromTheLatestRun() throws Exception {
        server.run("mellara export csv \"registries/items\"");
        Path csvFile = Path.of(server.await("registries_items.csv").trim());
        List<String> runs = runIds();
        // The CSV sits in the folder that holds the run folders, so the latest run, last in sorted
        // order, resolves as its sibling.
        int items = ids(csvFile.resolveSibling(runs.get(runs.size() - 1)), "registries/items").size();
        server.await("Exported " + items + " entries to CSV");
        List<String> csv = Files.readAllLines(csvFile);
        // One header line plus one line per entry.
        assertEquals(items + 1, csv.size());
        // Columns follow the header order shown for the TSV: by_mod_path, category, id, namespace,
        // path.
        assertTrue(csv.contains("by_mod/samplemod/ruby.json,resource,samplemod:ruby,samplemod,ruby"));

        server.run("mellara export tsv enchantments");
        server.await("Exported " + ids(full, "enchantments").size() + " entries to TSV");
        List<String> tsv = Files.readAllLines(csvFile.resolveSibling("enchantments.tsv"));
        assertEquals("by_mod_path\tcategory\tid\tnamespace\tpath", tsv.get(0));
        assertEquals(ids(full, "enchantments").size() + 1, tsv.size());

        server.run("mellara export csv data_packs");
        // The data_packs index has no entries array, so the export fails with that message.
        server.await("Export failed: index.json has no entries array");
    }
}
