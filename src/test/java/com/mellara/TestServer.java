package com.mellara;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.Main;

/**
 * Starts the stand-in dedicated server in a game dir as its start command does, types console
 * lines and reads what the console printed.
 */
public final class TestServer implements AutoCloseable {
    public final Path gameDir;
    public final Main host;
    /**
     * Filled through the host's print callback while tests read it, so every access goes through
     * the list's lock.
     */
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    /**
     * Index of the first line printed for the last typed line; since and await read from here.
     */
    private int mark;

    private TestServer(Path gameDir) {
        this.gameDir = gameDir;
        this.host = Main.start(gameDir, lines::add);
    }

    /** Starts a server; config lines, if any, are written to config/mellara.toml first. */
    public static TestServer start(Path gameDir, String... config) throws IOException {
        // With no config lines no file is written, and the mod's defaults apply.
        if (config.length > 0) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/mellara.toml"), String.join("\n", config) + "\n");
        }
        return new TestServer(gameDir);
    }

    /** Types a console line and returns the lines printed while it ran. */
    public List<String> run(String line) throws Exception {
        synchronized (lines) {
            // The mark is set before typing, so lines printed later by async work of this command
            // are still caught.
            mark = lines.size();
        }
        // Waits up to 30 s for the command itself; output printed after that is only seen through
        // since or await.
        host.console(line).get(30, TimeUnit.SECONDS);
        return since();
    }

    /** Lines printed since the last typed line. */
    public List<String> since() {
        synchronized (lines) {
            // Copied under the lock, since the subList view would fail on concurrent adds.
            return new ArrayList<>(lines.subList(mark, lines.size()));
        }
    }

    /** Waits up to a minute for a line containing the text, printed since the last typed line. */
    public String await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            for (String line : since()) {
                if (line.contains(text)) return line;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No line with '" + text + "' in " + since());
    }

    @Override
    public void close() {
        host.stop();
    }
}
