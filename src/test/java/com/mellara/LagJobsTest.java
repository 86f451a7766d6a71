/*
 * Starts a server with lag commands enabled and tight bounds (report at most 20 s, top at most 3,
 * scan radius at most 4), which the clamping test depends on. Commands are typed through
 * TestServer. Results that arrive later are read with await, which waits for the final line, and
 * since, which returns everything printed after the last typed line. JSON outputs are read from
 * mellara_dumps/lag once the background writers are idle. Only one lag session may run at a time,
 * so tests cancel or let sessions finish before starting another. The last test checks
 * TickTimeCollector directly, with no server.
 */
package com.mellara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellara.common.lag.TickTimeCollector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lag report, chunk scan, watch and cancel, with the bounds and tick stats they rest on. */
class LagJobsTest {
    @TempDir
    static Path dir;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        // Each bound here is checked in clampsOptionsToTheConfiguredBounds; the header line comes
        // first so the keys fall under that table.
        server = TestServer.start(dir, "[lag_diagnostics]", "dev_mode = true", "allow_lag_commands = true",
                "lag_report_max_duration_seconds = 20", "lag_report_max_top_n = 3", "lag_chunk_scan_max_radius = 4");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /** The one lag JSON file of a kind, once the async writers are done. */
    private static JsonObject lagJson(String kind) throws Exception {
        // Waits up to 10 s for the common ForkJoinPool to go idle, so the file to be read has been
        // written; the return value is ignored.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        try (Stream<Path> files = Files.list(dir.resolve("mellara_dumps/lag"))) {
            // Takes the first file whose name starts with kind plus an underscore, so each kind
            // must be written as JSON only once across the class.
            Path file = files.filter(f -> f.getFileName().toString().startsWith(kind + "_")).findFirst().orElseThrow();
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        }
    }

    @Test
    void reportsTickTimesPerDimensionAndWritesJson() throws Exception {
        assertTrue(server.run("mellara lag report --duration 2 --top 2 --json").get(0)
                .endsWith("Lag report started (2s). Collecting tick data..."));
        server.await("JSON output queued.");
        List<String> lines = server.since();
        // 40 ticks is the 2 s duration at 20 ticks per second; the same count appears as
        // ticks_elapsed and sample_ticks in the JSON.
        assertTrue(lines.stream().anyMatch(l -> l.matches("  Ticks: 40 \\| Avg: [\\d.]+ms \\| P95: [\\d.]+ms \\| Max: [\\d.]+ms")), lines::toString);
        // These counts come from the fixed test world, and the scan test sees the same 25
        // overworld chunks.
        assertTrue(lines.contains("  minecraft:overworld: 25 chunks, 14 entities, 7 BEs, 0 players"), lines::toString);
        assertTrue(lines.contains("  minecraft:the_nether: 9 chunks, 2 entities, 1 BEs, 0 players"), lines::toString);
        JsonObject json = lagJson("report");
        assertEquals("lag report --duration 2 --top 2 --json", json.get("command").getAsString());
        assertEquals(40, json.get("ticks_elapsed").getAsInt());
        assertEquals(40, json.getAsJsonObject("tick_stats").get("sample_ticks").getAsInt());
        for (String snap : List.of("start_snapshot", "end_snapshot")) {
            // Element 0 of each snapshot array is taken to be the overworld; --top 2 (under the
            // cap of 3) limits top_entities to two entries.
            JsonObject overworld = json.getAsJsonArray(snap).get(0).getAsJsonObject();
            JsonArray top = overworld.getAsJsonArray("top_entities");
            assertEquals(2, top.size());
            assertEquals("minecraft:zombie", top.get(0).getAsJsonObject().get("type").getAsString());
            assertEquals(6, top.get(0).getAsJsonObject().get("count").getAsInt());
        }

        // No --json here, which keeps the single report file read above as the only one in the
        // directory.
        server.run("pm lag report --duration 1 --dimension minecraft:the_nether");
        server.await("the_nether: 9 chunks");
        // since covers only lines printed after this command, so no overworld line shows that the
        // dimension filter excluded it.
        assertFalse(server.since().stream().anyMatch(l -> l.contains("overworld")));
    }

    @Test
    void scansChunksRankedByEntitiesAndBlockEntities() throws Exception {
        List<String> lines = server.run("mellara lag scan chunks --radius 3 --json");
        // Radius 3 spans a 7 by 7 square, giving 49 chunks in range, of which the 25 overworld
        // chunks are loaded.
        assertTrue(lines.get(0).endsWith("Chunk Scan: 25/49 loaded in radius 3 around [0, 0]"), lines::toString);
        // The expected scores fit entities plus three times block entities: 6+3×6=24, 3+3×1=6,
        // 2+3×0=2.
        assertEquals(List.of("  #1 [1, 1] score=24 (E:6 BE:6)", "  #2 [0, 0] score=6 (E:3 BE:1)",
                "  #3 [-2, -2] score=2 (E:2 BE:0)"), lines.subList(1, lines.size()));
        JsonObject json = lagJson("scan_chunks");
        assertEquals(49, json.get("total_chunks_in_range").getAsInt());
        JsonObject first = json.getAsJsonArray("top_chunks").get(0).getAsJsonObject();
        // Compared as an exact string, so the key order count then type is part of the expected
        // output.
        assertEquals("{\"count\":4,\"type\":\"minecraft:chest\"}", first.getAsJsonArray("top_block_entity_types").get(0).toString());
        assertEquals("minecraft:zombie", first.getAsJsonArray("top_entity_types").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    void watchReportsTheSpikesOfADumpOnTheServerThread() throws Exception {
        assertTrue(server.run("mellara lag watch --duration 3 --threshold-ms 5 --json").get(0)
                .endsWith("Lag watch started (3s, threshold: 5ms). Monitoring for spikes..."));
        // A full dump during the 3 s watch makes some server-thread ticks exceed the 5 ms
        // threshold, so spikes are expected.
        server.run("mellara dump all");
        server.await("JSON output queued.");
        List<String> lines = server.since();
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("Lag Watch Complete (3s, threshold: 5ms)")), lines::toString);
        // 60 ticks is 3 s at 20 ticks per second, which is also the upper bound for each spike's
        // tick number below.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("  Ticks: 60 |")), lines::toString);
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("  Spikes detected: ")), lines::toString);
        JsonObject json = lagJson("watch");
        assertEquals(5.0, json.get("threshold_ms").getAsDouble());
        JsonArray spikes = json.getAsJsonArray("spikes");
        assertFalse(spikes.isEmpty());
        for (JsonElement spike : spikes) {
            assertTrue(spike.getAsJsonObject().get("mspt").getAsDouble() > 5);
            assertTrue(spike.getAsJsonObject().get("tick").getAsInt() <= 60);
        }
    }

    @Test
    void refusesASecondSessionAndCancelsWithoutCompleting() throws Exception {
        server.run("mellara lag watch --duration 2");
        // The session check covers both kinds, so a report or a watch is refused while any session
        // runs.
        assertTrue(server.run("mellara lag report").get(0).endsWith("A lag session is already active. Use '/mellara lag cancel' to stop it."));
        assertTrue(server.run("mellara lag watch").get(0).endsWith("A lag session is already active. Use '/mellara lag cancel' to stop it."));
        Thread.sleep(1500);
        // About 1.5 s have passed, and the elapsed time is printed as 1s.
        assertTrue(server.run("mellara lag cancel").get(0).endsWith("Lag session cancelled after 1s."));
        // Waits past the watch's original 2 s end to show that a cancelled session prints no
        // completion line.
        Thread.sleep(1000);
        assertFalse(server.since().stream().anyMatch(l -> l.contains("Complete")));
        assertTrue(server.run("mellara lag cancel").get(0).endsWith("No active lag session to cancel."));
    }

    @Test
    void clampsOptionsToTheConfiguredBounds() throws Exception {
        // Report duration 99 is capped at 20 and 0 is raised to 1; a non-number falls back to 10.
        // Watch duration 9999 is capped at 300 and threshold 1 is raised to 5; threshold 5000 is
        // capped at 1000, with a default duration of 30.
        String[][] cases = {
            {"lag report --duration 99", "Lag report started (20s)."},
            {"lag report --duration 0", "Lag report started (1s)."},
            {"lag report --duration abc", "Lag report started (10s)."},
            {"lag watch --duration 9999 --threshold-ms 1", "Lag watch started (300s, threshold: 5ms)."},
            {"lag watch --threshold-ms 5000", "Lag watch started (30s, threshold: 1000ms)."},
        };
        for (String[] c : cases) {
            String line = server.run("mellara " + c[0]).get(0);
            assertTrue(line.contains(c[1]), c[0] + " -> " + line);
            // Cancels after each case so the next one is not refused as a second session.
            server.run("mellara lag cancel");
        }
        List<String> wide = server.run("mellara lag scan chunks --radius 9 --top 9");
        // Radius 9 is capped at 4, giving a 9 by 9 square of 81 chunks; top 9 is capped at 3, so
        // the reply is the header plus 3 rows.
        assertTrue(wide.get(0).endsWith("25/81 loaded in radius 4 around [0, 0]"), wide::toString);
        assertEquals(4, wide.size());
        List<String> narrow = server.run("mellara lag scan chunks --radius 0 --top 0");
        assertEquals(List.of("  #1 [1, 1] score=24 (E:6 BE:6)"), narrow.subList(1, narrow.size()));
        // Radius 0 is raised to 1, giving a 3 by 3 square of 9 chunks, all loaded; top 0 is raised
        // to 1, leaving only the best chunk.
        assertTrue(narrow.get(0).endsWith("9/9 loaded in radius 1 around [0, 0]"), narrow::toString);
    }

    @Test
    void tickStatsCoverTheLastTicksOverTheBudget() {
        // A window of 20 ticks, so only the latest 20 recorded durations count.
        TickTimeCollector collector = new TickTimeCollector(20);
        // With no samples there are no stats, so computeStats returns null.
        assertNull(collector.computeStats());
        // This 1000 ms tick is pushed out by the 20 ticks that follow, so it affects neither the
        // average nor the maximum.
        collector.record(1000);
        for (int ms = 41; ms <= 60; ms++) collector.record(ms);
        TickTimeCollector.TickStats stats = collector.computeStats();
        assertEquals(20, stats.sampleTicks);
        // Samples are 41 to 60 ms, so the average is (41+60)/2 = 50.5.
        assertEquals(50.5, stats.avgMspt, 1e-9);
        // The 95th percentile of 20 sorted samples is the 19th value, 59.
        assertEquals(59, stats.p95Mspt, 1e-9);
        assertEquals(60, stats.maxMspt, 1e-9);
        // Ticks over the 50 ms budget are 51 to 60, which makes 10.
        assertEquals(10, stats.behindTicks);
        // Time debt is the sum of the overshoots 1+2+…+10 = 55 ms.
        assertEquals(55, stats.timeDebtMs, 1e-9);
    }
}
