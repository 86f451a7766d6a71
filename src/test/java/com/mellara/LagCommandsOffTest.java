/*
 * Starts a server with no config lines, so the default config leaves dev_mode and
 * allow_lag_commands off. The test checks that typing lag commands under either alias fails in
 * parsing and that completion offers no lag subcommand.
 */
package com.mellara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With dev_mode and allow_lag_commands off (the default config) the lag commands do not exist. */
class LagCommandsOffTest {
    @TempDir
    static Path dir;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void lagCommandsDoNotExist() throws Exception {
        // The whole reply is the dispatcher's unknown-command text, so the lag subtree is not
        // registered at all.
        assertEquals(List.of("Unknown or incomplete command: mellara lag report --duration 1"),
                server.run("mellara lag report --duration 1"));
        assertEquals(List.of("Unknown or incomplete command: pm lag cancel"), server.run("pm lag cancel"));
        // An empty partial after "mellara " completes every visible subcommand, and none of them
        // contains "lag".
        assertFalse(server.run("mellara \t").get(0).contains("lag"));
    }
}
