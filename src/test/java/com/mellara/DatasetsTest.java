/*
 * Dumps single datasets through the mellara dump command on one shared server and checks field
 * values that come from the sample mod and the game's own registries. A full dump then checks that
 * every registered dataset writes at least two entries with no errors. The dump helper maps a
 * dataset id to its folder inside the run named by the Output line, and read parses one JSON file.
 */
package com.mellara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellara.common.dump.DatasetRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each dataset dumped on its own, the five new dumpers, and the categorized layout. */
class DatasetsTest {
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
    void theFiveNewDatasetsAndDataPacksWriteTheSampleValues() throws Exception {
        Path effects = dump("mob_effects");
        // Entries are stored per namespace under by_mod, one file per registry path.
        JsonObject health = read(effects.resolve("by_mod/minecraft/instant_health.json"));
        assertEquals("Instant Health", health.get("display_name").getAsString());
        assertEquals("effect.minecraft.instant_health", health.get("description_id").getAsString());
        assertEquals("BENEFICIAL", health.get("category").getAsString());
        assertEquals(16262179, health.get("color").getAsInt());
        assertTrue(health.get("is_instantaneous").getAsBoolean() && health.get("is_beneficial").getAsBoolean());
        JsonObject poison = read(effects.resolve("by_mod/minecraft/poison.json"));
        assertFalse(poison.get("is_instantaneous").getAsBoolean() || poison.get("is_beneficial").getAsBoolean());

        Path sounds = dump("sound_events");
        // Only events with a fixed range carry fixed_range; the cave sound has none, so the key is
        // absent.
        assertEquals(8.0F, read(sounds.resolve("by_mod/samplemod/block.ruby_ore.chime.json")).get("fixed_range").getAsFloat());
        JsonObject cave = read(sounds.resolve("by_mod/minecraft/ambient.cave.json"));
        assertEquals("minecraft:ambient.cave", cave.get("location").getAsString());
        assertFalse(cave.has("fixed_range"));

        JsonObject vista = read(dump("painting_variants").resolve("by_mod/samplemod/ruby_vista.json"));
        assertEquals(32, vista.get("width").getAsInt());
        assertEquals(16, vista.get("height").getAsInt());

        Path eggs = dump("spawn_eggs");
        JsonObject egg = read(eggs.resolve("by_mod/samplemod/glowshroom_spawn_egg.json"));
        assertEquals("samplemod:glowshroom", egg.get("entity_type").getAsString());
        assertEquals(0x6A1B9A, egg.get("primary_color").getAsInt());
        assertEquals(0x80FFEA, egg.get("secondary_color").getAsInt());
        // The spawn egg index counts four eggs in total.
        assertEquals(4, read(eggs.resolve("index.json")).get("total_count").getAsInt());

        JsonObject grove = read(dump("biomes").resolve("by_mod/samplemod/ruby_grove.json"));
        assertEquals("minecraft:spore_blossom_air", grove.getAsJsonObject("effects").get("ambient_particle").getAsString());

        Map<String, JsonObject> rules = new HashMap<>();
        // Game rules come in one entries array of index.json, keyed here by rule name.
        read(dump("game_rules").resolve("index.json")).getAsJsonArray("entries")
                .forEach(r -> rules.put(r.getAsJsonObject().get("name").getAsString(), r.getAsJsonObject()));
        JsonObject keep = rules.get("keepInventory");
        assertEquals("PLAYER", keep.get("category").getAsString());
        assertEquals("boolean", keep.get("type").getAsString());
        // The dump records both the current value and the default, which differ for keepInventory
        // here.
        assertTrue(keep.get("value").getAsBoolean());
        assertFalse(keep.get("default").getAsBoolean());
        assertEquals("integer", rules.get("randomTickSpeed").get("type").getAsString());
        assertEquals(3, rules.get("randomTickSpeed").get("value").getAsInt());

        // Two selected packs and one more available: three packs, each counted once.
        Path packs = dump("data_packs");
        // The totals come from the console summary line of this dump rather than from the file.
        assertTrue(server.since().stream().anyMatch(l -> l.contains("Dump complete! 3 entries, 1 files")));
        assertEquals(1, read(packs.resolve("data_packs.json")).getAsJsonArray("available_packs").size());
    }

    @Test
    void everyRegisteredDatasetDumpsWithoutErrors() throws Exception {
        server.run("mellara dump all");
        // The run folder is whatever follows "Output: " on that line.
        Path run = Path.of(server.await("  Output: ").replaceFirst(".*Output: ", ""));
        Map<String, JsonObject> results = new HashMap<>();
        read(run.resolve("index.json")).getAsJsonArray("datasets")
                .forEach(d -> results.put(d.getAsJsonObject().get("id").getAsString(), d.getAsJsonObject()));
        // The run index lists exactly the registered dataset ids, no more and no fewer.
        assertEquals(DatasetRegistry.getDatasetIds(), results.keySet());
        for (String id : DatasetRegistry.getDatasetIds()) {
            // Each dataset needs at least two entries and zero errors, both in the run index and
            // in its own index.
            assertTrue(results.get(id).get("entries").getAsInt() >= 2, id);
            assertEquals(0, results.get(id).get("errors").getAsInt(), id);
            assertTrue(read(run.resolve("datasets/" + id + "/index.json")).get("total_count").getAsInt() >= 2, id);
        }
        try (Stream<Path> files = Files.walk(run)) {
            // No errors.json may exist anywhere in the run.
            assertTrue(files.noneMatch(f -> f.endsWith("errors.json")));
        }
    }

    @Test
    void itemsAndMobsAreCategorizedIntoTheirLayout() throws Exception {
        // The id contains a slash, so it is quoted on the command line; the helper drops the
        // quotes for the folder path.
        Path items = dump("\"registries/items\"");
        JsonObject index = read(items.resolve("index.json"));
        Map<String, String> categories = new HashMap<>();
        index.getAsJsonArray("entries").forEach(e -> categories.put(
                e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("category").getAsString()));
        Map.of("samplemod:ruby_sword", "weapon", "minecraft:iron_chestplate", "armor", "minecraft:apple", "food",
                "minecraft:cow_spawn_egg", "spawn_egg", "minecraft:splash_potion", "potion",
                "minecraft:water_bucket", "bucket", "minecraft:diamond", "resource", "samplemod:ruby", "resource",
                "samplemod:ruby_ore", "blockitem", "minecraft:stick", "uncategorized")
                .forEach((id, category) -> assertEquals(category, categories.get(id), id));
        // category_summary counts must agree with the categories listed per entry; weapon is
        // checked here.
        assertEquals(categories.values().stream().filter("weapon"::equals).count(),
                index.getAsJsonObject("category_summary").get("weapon").getAsLong());

        // Each entry is in by_mod and in its category's folder; uncategorized ones sit beside categorized/.
        assertEquals(Files.readString(items.resolve("by_mod/samplemod/ruby_sword.json")),
                Files.readString(items.resolve("categorized/weapon/samplemod/ruby_sword.json")));
        assertTrue(Files.exists(items.resolve("uncategorized/minecraft/stick.json")));
        // Uncategorized entries never get a folder under categorized.
        assertFalse(Files.exists(items.resolve("categorized/uncategorized")));
        // Datasets without categories write no categorized folder at all.
        assertFalse(Files.exists(dump("sound_events").resolve("categorized")));

        // Mobs leave out MISC entity types without a spawn egg (arrows, players), not the iron golem.
        Path mobs = dump("mobs");
        // Five mobs remain after the MISC types without a spawn egg are left out.
        assertEquals(5, read(mobs.resolve("index.json")).get("total_count").getAsInt());
        assertTrue(Files.exists(mobs.resolve("categorized/hostile/samplemod/ruby_golem.json")));
        assertTrue(Files.exists(mobs.resolve("categorized/peaceful/minecraft/cow.json")));
        assertTrue(Files.exists(mobs.resolve("categorized/neutral/minecraft/iron_golem.json")));
        assertFalse(Files.exists(mobs.resolve("by_mod/minecraft/arrow.json")));

        // Durability enchantments are neither weapon nor armor.
        assertTrue(Files.exists(dump("enchantments").resolve("categorized/misc/minecraft/mending.json")));
    }

    /** Dumps one dataset and returns its folder in the run. */
    private static Path dump(String dataset) throws Exception {
        server.run("mellara dump " + dataset);
        String output = server.await("  Output: ").replaceFirst(".*Output: ", "");
        // Quotes needed for slash ids on the command line are removed here, so "registries/items"
        // maps to datasets/registries/items.
        return Path.of(output, "datasets", dataset.replace("\"", ""));
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}
