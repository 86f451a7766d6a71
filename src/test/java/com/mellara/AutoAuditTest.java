/*
 * Starts a server over an empty temporary game directory with audit_on_world_load set, waits for
 * the audit run at start to write its report, and checks which categories that report holds.
 */
package com.mellara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With audit_on_world_load the audit runs at start. */
class AutoAuditTest {
    @TempDir
    static Path dir;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(dir, "[audit]", "audit_on_world_load = true");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void auditsAtStartWithTheApplicableAuditors() throws Exception {
        File[] runs = null;
        // Polls every 100 ms for at most 300 tries, about 30 seconds, and counts a run folder only
        // once its audit-report.json exists, so a folder made before its report is written is not
        // read.
        for (int i = 0; i < 300 && (runs == null || runs.length == 0); i++) {
            Thread.sleep(100);
            runs = dir.resolve("mellara_dumps/audit").toFile().listFiles(f -> new File(f, "audit-report.json").exists());
        }
        JsonObject categories = JsonParser.parseString(Files.readString(runs[0].toPath().resolve("audit-report.json")))
                .getAsJsonObject().getAsJsonObject("categories");
        // No pack files here: only the auditors that need none report.
        assertEquals(Set.of("mod_versions", "legacy_content"), categories.keySet());
        // The first mod_versions finding names the sample mod and its placeholder version.
        assertEquals("Mod 'samplemod' uses placeholder version '0.0NONE'", categories.getAsJsonObject("mod_versions")
                .getAsJsonArray("findings").get(0).getAsJsonObject().get("message").getAsString());
    }
}
