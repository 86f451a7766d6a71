/*
 * Starts one server in a JUnit temporary directory shared by every test of the class, types
 * console commands through TestServer.run and checks the lines it prints. The dataset tests read
 * command replies directly, while the search test waits with await because search results arrive
 * after the typed line returns. The index test changes state that outlives it: it registers new
 * items into ForgeRegistries.ITEMS and rewrites config/mellara.toml in the shared directory.
 */
package com.mellara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's start, listing and describing datasets, invalidation, completion. */
class HostStartTest {
    /**
     * Static, so one directory serves as the game dir for the whole class, and the config file
     * edited by the index test lives here.
     */
    @TempDir
    static Path dir;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        // No config lines are passed, so TestServer writes no config/mellara.toml; the copy the
        // index test reads must come from the server's own start.
        server = TestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void listsTheRegisteredDatasets() throws Exception {
        List<String> lines = server.run("mellara list datasets");
        // Counts only lines shaped like "  - id [static]" or "  - id [world-context]", so the
        // count matching the Total line means each listed dataset carries one of the two tags.
        assertEquals(31, lines.stream().filter(l -> l.matches("  - \\S+ \\[(static|world-context)]")).count());
        assertTrue(lines.contains("  - registries/items [static]"));
        assertTrue(lines.contains("  - game_rules [world-context]"));
        assertTrue(lines.contains("Total: 31 datasets"));
    }

    @Test
    void describesThroughTheAliasAndRefusesUnknownIds() throws Exception {
        // Goes through the pm alias with a leading slash; endsWith is used because the first line
        // may carry a prefix before the text.
        List<String> lines = server.run("/pm describe enchantments");
        assertTrue(lines.get(0).endsWith("Dataset: enchantments"));
        assertTrue(lines.contains("  Supported filters: namespace, path_contains, category"));
        assertTrue(server.run("pm describe \"tags/items\"").contains("  Requires world: false"));
        assertTrue(server.run("mellara describe nothing").get(0).endsWith("Unknown dataset: nothing"));
        // An unknown subcommand fails in command parsing, so the whole reply is the dispatcher's
        // message with the full input, unlike the unknown dataset above, which describe reports
        // itself.
        assertEquals(List.of("Unknown or incomplete command: mellara nothing"), server.run("mellara nothing"));
    }

    @Test
    void completesDatasetIds() throws Exception {
        // A trailing tab asks for completions of the last word, and the reply is one line with
        // every dataset id starting with "reg", sorted and joined by spaces.
        assertEquals(List.of("registries/blocks registries/entities registries/fluids registries/items"),
                server.run("mellara dump reg\t"));
        assertTrue(server.run("pm describe \t").get(0).contains("worldgen/structures"));
    }

    @Test
    void reloadAndConfigChangeDropTheIndex() throws Exception {
        server.run("mellara search stone");
        // The first search builds the index, so an item registered after it stays invisible until
        // the index is dropped.
        server.await("result(s) for 'stone'");
        ForgeRegistries.ITEMS.register(new ResourceLocation("samplemod", "late_gem"), new Item());
        server.run("mellara search late_gem");
        server.await("No results for: late_gem");

        // After reload, the same search finds late_gem, which shows the cached index was
        // discarded.
        server.run("reload");
        server.run("mellara search late_gem");
        server.await("1 result(s) for 'late_gem'");

        ForgeRegistries.ITEMS.register(new ResourceLocation("samplemod", "later_gem"), new Item());
        Path config = dir.resolve("config/mellara.toml");
        Files.writeString(config, Files.readString(config).replace("pretty_json = true", "pretty_json = false"));
        // Waits 2.5 s so the rewritten config file is noticed before searching; the later_gem hit
        // then shows a config change also drops the index.
        Thread.sleep(2500);
        server.run("mellara search later_gem");
        server.await("1 result(s) for 'later_gem'");
    }
}
