/*
 * Starts a server with dump_on_world_load set and checks that exactly one full dump is written at
 * start and that runs list reports it.
 */
package com.mellara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With dump_on_world_load a full dump runs at start. */
class AutoDumpTest {
    @TempDir
    static Path dir;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(dir, "[general]", "dump_on_world_load = true");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void dumpsEverythingAtStart() throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        List<Path> done = List.of();
        // Walks the whole temporary directory every 200 ms for up to 60 seconds until a
        // checksums.json exists; that file's parent folder is the run.
        while (done.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            try (Stream<Path> walk = Files.walk(dir)) {
                done = walk.filter(p -> p.endsWith("checksums.json")).toList();
            }
        }
        assertEquals(1, done.size(), "no dump at start");
        List<String> lines = server.run("mellara runs list");
        assertTrue(lines.get(0).endsWith("(1 total):"));
        // The listed line starts with that run folder's name and reports all 31 datasets.
        assertTrue(lines.get(1).startsWith("  " + done.get(0).getParent().getFileName() + " | "));
        assertTrue(lines.get(1).contains(" | 31 datasets, "), lines.get(1));
    }
}
