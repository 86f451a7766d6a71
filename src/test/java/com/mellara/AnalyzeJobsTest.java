/*
 * Starts one test server in a temporary directory for the whole class, adds a third namespace to
 * its registries, and reloads. Each test then types export, analyze or search commands and checks
 * the printed lines or the files the commands report. The counts asserted below come from the
 * server's sample data plus the zoo entries. The last test types a tab after a partial command and
 * expects the completion candidates back.
 */
package com.mellara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellara.common.analysis.GameDataIndex;
import com.mellara.common.analysis.SearchEngine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Export summary and scripts, the analyze queries, search, and completion of their arguments. */
class AnalyzeJobsTest {
    /**
     * A static field gives one directory that every test in the class shares.
     */
    @TempDir
    static Path dir;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(dir);
        // A third namespace with 5 items and 1 block: more items than samplemod, as many blocks and
        // the lowest total, so each sort key gives its own order.
        for (int i = 0; i < 5; i++) ForgeRegistries.ITEMS.register(new ResourceLocation("zoo", "i" + i), new Item());
        ForgeRegistries.BLOCKS.register(new ResourceLocation("zoo", "b0"), new Block());
        // The reload runs after the zoo entries are registered, and the counts asserted below
        // include them.
        server.run("reload");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /** Types a command and returns its reply once the line with the given text is printed. */
    private static List<String> reply(String line, String last) throws Exception {
        // Callers read the returned lines with the header at index 0 and the listed entries after
        // it, so they await text from the final entry to get the whole list.
        server.run(line);
        server.await(last);
        return server.since();
    }

    /** The file a command reports on its second line. */
    private static Path written(String line, String file) throws Exception {
        // Element 1 is the line after the header, taken as the path of the written file; trim
        // drops the surrounding indentation.
        return Path.of(reply(line, file).get(1).trim());
    }

    private static List<String> ids(List<SearchEngine.SearchResult> results) {
        // Each result becomes "dataset id", such as "items minecraft:stone", so result lists
        // compare as plain strings.
        return results.stream().map(r -> r.datasetType() + " " + r.id()).toList();
    }

    @Test
    void exportSummaryWritesTheReport() throws Exception {
        String md = Files.readString(written("mellara export summary", "summary.md"));
        assertTrue(md.contains("| Total Items | 41 |\n| Total Blocks | 14 |\n| Total Entities | 7 |\n| Mods | 3 |"));
        // Each row reads items, blocks, entities, recipes, total: minecraft 32+12+5+9 = 58,
        // samplemod 4+1+2+1 = 8 and zoo 5+1+0+0 = 6, and the columns sum to the 41 items, 14
        // blocks and 7 entities above.
        assertTrue(md.contains("| minecraft | 32 | 12 | 5 | 9 | 58 |\n| samplemod | 4 | 1 | 2 | 1 | 8 |\n| zoo | 5 | 1 | 0 | 0 | 6 |"));
        assertTrue(md.contains("- Items without any recipe output: **33**\n- Items with duplicate recipe outputs: **1**\n"
                + "- Entities with spawn eggs: **4**"));
    }

    @Test
    void exportScriptsWritesKubeJsAndCraftTweakerAndRefusesUnknownQueries() throws Exception {
        // The query name becomes the script's file name.
        Path jsPath = written("pm export scripts --format kubejs --query orphan-items", "orphan-items.js");
        String js = Files.readString(jsPath);
        assertTrue(js.contains("ServerEvents.recipes(event => {\n  // event.remove({ output: 'minecraft:apple' });\n"));
        assertTrue(js.contains("  // event.remove({ output: 'samplemod:ruby_ore' });\n"));
        // Only items with no recipe are listed, and minecraft:stick has one (see recipes-for
        // below), so it must not appear even as a commented line.
        assertFalse(js.contains("'minecraft:stick'"));
        String zs = Files.readString(written("pm export scripts --format crafttweaker --query duplicate-recipes", "duplicate-recipes.zs"));
        assertTrue(zs.contains("// minecraft:iron_ingot has 2 recipes:\n"
                + "// <recipetype:minecraft:crafting>.removeByName(\"minecraft:iron_ingot_from_blasting_raw_iron\");\n"
                + "// <recipetype:minecraft:crafting>.removeByName(\"minecraft:iron_ingot_from_smelting_raw_iron\");\n"));
        assertTrue(reply("pm export scripts --format kubejs --query nope", "Unknown query").get(0).endsWith("Unknown query: nope"));
        // The unknown query is rejected before any file is created next to the earlier script.
        assertFalse(Files.exists(jsPath.resolveSibling("nope.js")));
    }

    @Test
    void recipesForAndUsingListRecipeIdsAndRefuseInvalidIds() throws Exception {
        // The id may be quoted here and bare in the next call; both forms are accepted.
        List<String> making = reply("mellara analyze recipes-for \"minecraft:stick\"", "  - minecraft:stick");
        assertTrue(making.get(0).endsWith("1 recipe(s) produce minecraft:stick:"));
        List<String> using = reply("mellara analyze recipes-using minecraft:stick", "  - samplemod:ruby_sword");
        assertTrue(using.get(0).endsWith("3 recipe(s) use minecraft:stick:"));
        assertTrue(using.containsAll(List.of("  - minecraft:torch", "  - minecraft:iron_sword")));
        assertTrue(reply("mellara analyze recipes-for \"minecraft:apple\"", "No recipes").get(0).endsWith("No recipes produce minecraft:apple"));
        // An id with a space, a capital letter and "!" is rejected as a resource ID by both
        // subcommands.
        assertTrue(reply("mellara analyze recipes-for \"Bad Id!\"", "Invalid").get(0).endsWith("Invalid resource ID: Bad Id!"));
        assertTrue(reply("mellara analyze recipes-using \"Bad Id!\"", "Invalid").get(0).endsWith("Invalid resource ID: Bad Id!"));
    }

    @Test
    void orphanItemsAndEntitiesListTheSampleOrphans() throws Exception {
        // Only 20 of the 33 orphans are printed, then "... and 13 more" (33 - 20), so the reply is
        // 1 header + 20 entries + 1 trailer = 22 lines.
        List<String> items = reply("mellara analyze orphan-items", "... and 13 more");
        assertTrue(items.get(0).endsWith("33 items with no recipe:"));
        assertEquals("  - minecraft:apple", items.get(1));
        assertEquals(22, items.size());
        List<String> entities = reply("mellara analyze orphan-entities", "  - samplemod:ruby_golem");
        // player cannot be summoned; zombie, cow, iron golem and glowshroom have spawn eggs
        assertEquals(List.of("  - minecraft:arrow", "  - samplemod:ruby_golem"), entities.subList(1, 3));
        assertTrue(entities.get(0).endsWith("2 summonable entities without spawn eggs:"));
    }

    @Test
    void namespaceOptionsKeepEntriesOfThatNamespace() throws Exception {
        // With the namespace filter only samplemod's orphans remain, here in id order.
        assertEquals(List.of("  - samplemod:glowshroom_spawn_egg", "  - samplemod:ruby", "  - samplemod:ruby_ore"),
                reply("mellara analyze orphan-items --namespace samplemod", "ruby_ore").subList(1, 4));
        List<String> entities = reply("mellara analyze orphan-entities --namespace minecraft", "arrow");
        assertEquals(List.of("  - minecraft:arrow"), entities.subList(1, entities.size()));
        assertTrue(reply("mellara analyze duplicate-recipes --namespace samplemod", "No duplicate").get(0)
                .endsWith("No duplicate recipe outputs found"));
        // A pair counts when either side is in the namespace.
        List<String> pairs = reply("mellara analyze enchantment-conflicts --namespace samplemod", "ruby_edge");
        assertEquals(List.of("  minecraft:sharpness <-> samplemod:ruby_edge"), pairs.subList(1, pairs.size()));
        // A namespace with no entries prints the empty-result message instead of a header.
        assertTrue(reply("mellara analyze orphan-items --namespace nothing", "No items").get(0).endsWith("No items with no recipe found"));
    }

    @Test
    void modStatsPrintsTheTableInTheChosenOrder() throws Exception {
        // The column header row sits at index 1, so the later subList(2, 5) calls compare only the
        // three mod rows.
        List<String> total = reply("mellara analyze mod-stats", "  zoo |");
        assertTrue(total.get(0).endsWith("Mod contributions (sorted by total):"));
        assertEquals(List.of("  Mod | Items | Blocks | Entities | Recipes | Total", "  minecraft | 32 | 12 | 5 | 9 | 58",
                "  samplemod | 4 | 1 | 2 | 1 | 8", "  zoo | 5 | 1 | 0 | 0 | 6"), total.subList(1, 5));
        // By items the counts are 32, 5 and 4, so zoo moves above samplemod; by blocks, samplemod
        // and zoo tie at 1 and go by id, which gives the same order as by total.
        assertEquals(List.of("  minecraft | 32 | 12 | 5 | 9 | 58", "  zoo | 5 | 1 | 0 | 0 | 6", "  samplemod | 4 | 1 | 2 | 1 | 8"),
                reply("mellara analyze mod-stats --sort items", "  samplemod |").subList(2, 5));
        // Ties go by mod id; an unknown key sorts by total.
        assertEquals(total.subList(2, 5), reply("mellara analyze mod-stats --sort blocks", "  zoo |").subList(2, 5));
        // The unknown key is echoed in the header, while the rows keep the total order of 58, 8
        // and 6.
        List<String> bogus = reply("mellara analyze mod-stats --sort bogus", "  zoo |");
        assertTrue(bogus.get(0).endsWith("(sorted by bogus):"));
        assertEquals(total.subList(2, 5), bogus.subList(2, 5));
    }

    @Test
    void duplicateRecipesListsOutputsWithSeveralRecipes() throws Exception {
        // Only minecraft:iron_ingot has two recipes, from blasting and from smelting raw iron as
        // the script test shows, so the list holds that single line.
        List<String> lines = reply("mellara analyze duplicate-recipes", "iron_ingot");
        assertTrue(lines.get(0).endsWith("1 items have multiple recipes:"));
        assertEquals(List.of("  minecraft:iron_ingot (2 recipes)"), lines.subList(1, lines.size()));
    }

    @Test
    void enchantmentConflictsListEachPairOnce() throws Exception {
        // Each conflicting pair prints once as "a <-> b", never again reversed.
        List<String> lines = reply("mellara analyze enchantment-conflicts", "ruby_edge");
        assertEquals(List.of("  minecraft:sharpness <-> minecraft:smite", "  minecraft:sharpness <-> samplemod:ruby_edge"),
                lines.subList(1, lines.size()));
        assertTrue(lines.get(0).endsWith("2 enchantment conflict pairs:"));
    }

    @Test
    void tagMembershipListsTheTagsOfEachRegistryType() throws Exception {
        // The awaited tag is the second of the two stone tags, so the reply is complete.
        List<String> blocks = reply("mellara analyze tag-membership \"minecraft:stone\" blocks", "#minecraft:mineable/pickaxe");
        assertTrue(blocks.get(0).endsWith("minecraft:stone belongs to 2 tags:"));
        assertEquals("  #minecraft:base_stone_overworld", blocks.get(1));
        assertEquals("  #forge:gems", reply("mellara analyze tag-membership \"samplemod:ruby\" items", "#").get(1));
        assertEquals("  #minecraft:arrows", reply("mellara analyze tag-membership \"minecraft:arrow\" entities", "#").get(1));
        // An unsupported registry type such as potions and an unknown id both give "has no tags"
        // rather than an error.
        assertTrue(reply("mellara analyze tag-membership \"minecraft:stone\" potions", "has no tags").get(0).endsWith("minecraft:stone has no tags"));
        assertTrue(reply("mellara analyze tag-membership \"minecraft:nope\" blocks", "has no tags").get(0).endsWith("minecraft:nope has no tags"));
        assertTrue(reply("mellara analyze tag-membership \"Bad Id!\" blocks", "Invalid").get(0).endsWith("Invalid resource ID: Bad Id!"));
    }

    @Test
    void searchFindsEntriesByTextGlobAndRegex() throws Exception {
        // Plain text matches anywhere in an id, across both the items and blocks datasets, six
        // hits in all.
        List<String> stone = reply("mellara search stone", "[blocks] minecraft:stone_slab");
        assertTrue(stone.get(0).endsWith("6 result(s) for 'stone':"));
        assertTrue(stone.containsAll(List.of("  [items] minecraft:cobblestone - Cobblestone", "  [blocks] minecraft:stone - Stone")));
        List<String> swords = reply("mellara search *sword*", "samplemod:ruby_sword");
        // The leading and trailing * let "sword" sit anywhere in the id; the four swords come back
        // in id order.
        assertEquals(List.of("  [items] minecraft:diamond_sword - Diamond Sword", "  [items] minecraft:iron_sword - Iron Sword",
                "  [items] minecraft:netherite_sword - Netherite Sword", "  [items] samplemod:ruby_sword - Ruby Sword"), swords.subList(1, 5));
        List<String> ores = reply("mellara search --regex ^minecraft:.*_ore$", "[blocks] minecraft:iron_ore");
        assertEquals(List.of("  [blocks] minecraft:iron_ore - iron_ore"), ores.subList(1, ores.size()));
    }

    @Test
    void globEscapesRegexCharactersAndBadRegexesSearchLiterally() throws Exception {
        // In a glob "." is a dot and "?" one character; in a regex "." is any character.
        assertTrue(reply("pm search minecraft.stone", "No results").get(0).endsWith("No results for: minecraft.stone"));
        // As a regex the dot matches the colon, so minecraft:stone and minecraft:stone_slab match
        // in both items and blocks, 4 results; as a glob the literal dot matches nothing.
        assertTrue(reply("pm search --regex minecraft.stone", "[blocks] minecraft:stone_slab").get(0)
                .endsWith("4 result(s) for 'minecraft.stone':"));
        // "?" stands for one character, so st?ne_ matches the stone_ in stone_slab, once as an
        // item and once as a block.
        assertTrue(reply("pm search st?ne_", "[blocks] minecraft:stone_slab").get(0).endsWith("2 result(s) for 'st?ne_':"));
        // An unclosed "[" is not a valid regex, so it is searched as literal text and finds
        // nothing.
        assertTrue(reply("pm search --regex [", "No results").get(0).endsWith("No results for: ["));
        // The limit takes the first matches in dataset order (items first); type and namespace narrow.
        GameDataIndex index = GameDataIndex.get(server.host.server);
        List<String> firstThree = ids(SearchEngine.search(index, "*", false, null, null, 3));
        assertEquals(List.of("items minecraft:cobblestone", "items minecraft:oak_log", "items minecraft:stone"), firstThree);
        // The blocks type and the minecraft namespace narrow "ore" to iron_ore alone, well under
        // the limit of 100.
        assertEquals(List.of("blocks minecraft:iron_ore"), ids(SearchEngine.search(index, "ore", false, "blocks", "minecraft", 100)));
    }

    @Test
    void completesItemIdsSortKeysFormatsAndQueries() throws Exception {
        // A trailing tab asks for completion; the candidates come back as one space-separated
        // line, here the ids starting with minecraft:st.
        assertEquals(List.of("minecraft:stick minecraft:stone minecraft:stone_slab"), server.run("mellara analyze recipes-for minecraft:st\t"));
        // Sort keys, formats, queries and tag registry types each come back in alphabetical order.
        assertEquals(List.of("blocks entities items recipes total"), server.run("mellara analyze mod-stats --sort \t"));
        assertEquals(List.of("crafttweaker kubejs"), server.run("pm export scripts --format \t"));
        assertEquals(List.of("duplicate-recipes orphan-items"), server.run("pm export scripts --format kubejs --query \t"));
        // Potions is not offered here, which fits its "has no tags" answer in the tag test.
        assertEquals(List.of("blocks entities items"), server.run("mellara analyze tag-membership x \t"));
    }
}
