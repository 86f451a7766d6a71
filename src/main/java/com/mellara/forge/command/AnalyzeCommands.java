/*
 * Defines the analyze and search command trees and runs each query off the server thread. The two
 * builders attach handlers that read their arguments on the calling thread and then start a
 * CompletableFuture.runAsync task. That task parses any ID, queries GameDataIndex or one of the
 * query helpers, and passes the finished list or map back through server.execute to build coloured
 * output lines. Every listing stops after CHAT_LIMIT entries and ends with an "... and N more"
 * line. Handlers return 1 as soon as the task is scheduled, so the command's return value never
 * reflects how many results were found.
 */
package com.mellara.forge.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mellara.common.analysis.GameDataIndex;
import com.mellara.common.analysis.SearchEngine;
import com.mellara.common.analysis.queries.ConflictQuery;
import com.mellara.common.analysis.queries.ModStatsQuery;
import com.mellara.common.analysis.queries.OrphanQuery;
import com.mellara.common.analysis.queries.RecipeQuery;
import com.mellara.common.analysis.queries.TagQuery;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static builders and handlers; the only state they share is the CHAT_LIMIT constant.
 */
public class AnalyzeCommands {
    /**
     * Maximum number of entries listed per result; the remainder is summarised as a count, e.g. 27
     * matches print 20 lines plus "... and 7 more".
     */
    private static final int CHAT_LIMIT = 20;

    /**
     * Builds the analyze tree; each subcommand either takes required arguments or has a bare form
     * plus an optional flag branch, and the bare form passes a fixed default (null namespace,
     * "total" sort) to the same handler.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildAnalyze() {
        // item_id uses greedyString so it consumes the rest of the input and must be the last
        // argument, while tag-membership uses string() for entry_id because registry_type still
        // has to follow it. The suggestion lists for sort_by and registry_type are only hints: any
        // word typed is forwarded unchecked to the query helpers.
        return Commands.m_82127_("analyze")
                .then(Commands.m_82127_("recipes-for")
                        .then(Commands.m_82129_("item_id", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82926_(
                                        ForgeRegistries.ITEMS.getKeys(), b))
                                .executes(AnalyzeCommands::recipesFor)))
                .then(Commands.m_82127_("recipes-using")
                        .then(Commands.m_82129_("item_id", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82926_(
                                        ForgeRegistries.ITEMS.getKeys(), b))
                                .executes(AnalyzeCommands::recipesUsing)))
                .then(Commands.m_82127_("orphan-items")
                        .executes(ctx -> orphanItems(ctx, null))
                        .then(Commands.m_82127_("--namespace")
                                .then(Commands.m_82129_("ns", StringArgumentType.word())
                                        .executes(ctx -> orphanItems(ctx, StringArgumentType.getString(ctx, "ns"))))))
                .then(Commands.m_82127_("orphan-entities")
                        .executes(ctx -> orphanEntities(ctx, null))
                        .then(Commands.m_82127_("--namespace")
                                .then(Commands.m_82129_("ns", StringArgumentType.word())
                                        .executes(ctx -> orphanEntities(ctx, StringArgumentType.getString(ctx, "ns"))))))
                .then(Commands.m_82127_("mod-stats")
                        .executes(ctx -> modStats(ctx, "total"))
                        .then(Commands.m_82127_("--sort")
                                .then(Commands.m_82129_("sort_by", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                List.of("items", "blocks", "entities", "recipes", "total"), b))
                                        .executes(ctx -> modStats(ctx, StringArgumentType.getString(ctx, "sort_by"))))))
                .then(Commands.m_82127_("duplicate-recipes")
                        .executes(ctx -> duplicateRecipes(ctx, null))
                        .then(Commands.m_82127_("--namespace")
                                .then(Commands.m_82129_("ns", StringArgumentType.word())
                                        .executes(ctx -> duplicateRecipes(ctx, StringArgumentType.getString(ctx, "ns"))))))
                .then(Commands.m_82127_("enchantment-conflicts")
                        .executes(ctx -> enchantmentConflicts(ctx, null))
                        .then(Commands.m_82127_("--namespace")
                                .then(Commands.m_82129_("ns", StringArgumentType.word())
                                        .executes(ctx -> enchantmentConflicts(ctx, StringArgumentType.getString(ctx, "ns"))))))
                .then(Commands.m_82127_("tag-membership")
                        .then(Commands.m_82129_("entry_id", StringArgumentType.string())
                                .then(Commands.m_82129_("registry_type", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                List.of("items", "blocks", "entities"), b))
                                        .executes(AnalyzeCommands::tagMembership))));
    }

    /**
     * Builds the search tree: the "--regex" literal branch calls search with isRegex true, and the
     * bare greedy pattern calls it with false.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildSearch() {
        return Commands.m_82127_("search")
                .then(Commands.m_82127_("--regex")
                        .then(Commands.m_82129_("pattern", StringArgumentType.greedyString())
                                .executes(ctx -> search(ctx, true))))
                .then(Commands.m_82129_("pattern", StringArgumentType.greedyString())
                        .executes(ctx -> search(ctx, false)));
    }

    /**
     * Lists recipes that produce an item; the ID is parsed inside the async task, so a malformed
     * ID is reported asynchronously rather than failing command parsing.
     */
    private static int recipesFor(CommandContext<CommandSourceStack> ctx) {
        // item_id is read through MellaRaCommands.getUnquotedString, whereas tagMembership reads
        // its ID directly with StringArgumentType.getString.
        String itemIdStr = MellaRaCommands.getUnquotedString(ctx, "item_id");
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        // Parsing and the index lookup run on the async pool so a large index does not stall the
        // server tick; the source and server are captured beforehand because the context is only
        // read on the calling thread.
        CompletableFuture.runAsync(() -> {
            ResourceLocation itemId;
            // The ResourceLocation constructor throws on characters outside the allowed set; the
            // catch reports the bad ID on the server thread and returns before any index access.
            try {
                itemId = new ResourceLocation(itemIdStr);
            } catch (Exception e) {
                server.execute(() -> source.m_81352_(Component.m_237113_("[Pack Master] Invalid resource ID: " + itemIdStr)));
                return;
            }

            // GameDataIndex.get is called inside the task, so any cost of obtaining or building
            // the index is also kept off the server thread.
            GameDataIndex index = GameDataIndex.get(server);
            List<ResourceLocation> recipes = index.recipesFor(itemId);

            // All output is built inside server.execute so it runs on the server thread rather
            // than on the async pool.
            server.execute(() -> {
                if (recipes.isEmpty()) {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] No recipes produce " + itemIdStr)
                            .m_130940_(ChatFormatting.YELLOW), false);
                } else {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] " + recipes.size() + " recipe(s) produce " + itemIdStr + ":")
                            .m_130940_(ChatFormatting.GREEN), false);
                    // Math.min caps the loop at CHAT_LIMIT; with 5 recipes all 5 print, and with
                    // 30 only the first 20 print.
                    for (int i = 0; i < Math.min(recipes.size(), CHAT_LIMIT); i++) {
                        // Copies the element into a local because the message lambda cannot
                        // capture the changing loop index i.
                        ResourceLocation r = recipes.get(i);
                        source.m_288197_(() -> Component.m_237113_("  - " + r).m_130940_(ChatFormatting.GRAY), false);
                    }
                    // Prints the overflow count only when entries were cut, e.g. 30 recipes gives
                    // "... and 10 more".
                    if (recipes.size() > CHAT_LIMIT) {
                        source.m_288197_(() -> Component.m_237113_("  ... and " + (recipes.size() - CHAT_LIMIT) + " more")
                                .m_130940_(ChatFormatting.GRAY), false);
                    }
                }
            });
        });

        // Returned before the async task finishes, so 1 signals only that the command was
        // accepted.
        return 1;
    }

    /**
     * Same flow as recipesFor but asks the index for recipes that consume the item instead of
     * produce it; only the query call and message wording differ.
     */
    private static int recipesUsing(CommandContext<CommandSourceStack> ctx) {
        String itemIdStr = MellaRaCommands.getUnquotedString(ctx, "item_id");
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        // Same async parse, query and hand-back sequence as recipesFor, with the same early return
        // on an invalid ID.
        CompletableFuture.runAsync(() -> {
            ResourceLocation itemId;
            try {
                itemId = new ResourceLocation(itemIdStr);
            } catch (Exception e) {
                server.execute(() -> source.m_81352_(Component.m_237113_("[Pack Master] Invalid resource ID: " + itemIdStr)));
                return;
            }

            GameDataIndex index = GameDataIndex.get(server);
            List<ResourceLocation> recipes = index.recipesUsing(itemId);

            server.execute(() -> {
                if (recipes.isEmpty()) {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] No recipes use " + itemIdStr)
                            .m_130940_(ChatFormatting.YELLOW), false);
                } else {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] " + recipes.size() + " recipe(s) use " + itemIdStr + ":")
                            .m_130940_(ChatFormatting.GREEN), false);
                    for (int i = 0; i < Math.min(recipes.size(), CHAT_LIMIT); i++) {
                        ResourceLocation r = recipes.get(i);
                        source.m_288197_(() -> Component.m_237113_("  - " + r).m_130940_(ChatFormatting.GRAY), false);
                    }
                    if (recipes.size() > CHAT_LIMIT) {
                        source.m_288197_(() -> Component.m_237113_("  ... and " + (recipes.size() - CHAT_LIMIT) + " more")
                                .m_130940_(ChatFormatting.GRAY), false);
                    }
                }
            });
        });

        return 1;
    }

    /**
     * Lists items that RecipeQuery reports as having no recipe; namespace is null when --namespace
     * is omitted and is passed through as given.
     */
    private static int orphanItems(CommandContext<CommandSourceStack> ctx, String namespace) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        CompletableFuture.runAsync(() -> {
            GameDataIndex index = GameDataIndex.get(server);
            // The query runs on the async pool; only sendListResult's output is moved back to the
            // server thread.
            List<ResourceLocation> orphans = RecipeQuery.itemsWithNoRecipe(index, namespace);
            // The description text is inserted into both the empty message and the header, giving
            // e.g. "No items with no recipe found".
            sendListResult(source, server, "items with no recipe", orphans);
        });

        return 1;
    }

    /**
     * Lists entities that OrphanQuery reports as lacking spawn eggs; structured like orphanItems
     * apart from the query call and description.
     */
    private static int orphanEntities(CommandContext<CommandSourceStack> ctx, String namespace) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        CompletableFuture.runAsync(() -> {
            GameDataIndex index = GameDataIndex.get(server);
            List<ResourceLocation> orphans = OrphanQuery.entitiesWithoutSpawnEggs(index, namespace);
            sendListResult(source, server, "summonable entities without spawn eggs", orphans);
        });

        return 1;
    }

    /**
     * Shows per-mod counts ordered by sortBy, which is "total" for the bare command; ordering is
     * done entirely by ModStatsQuery.
     */
    private static int modStats(CommandContext<CommandSourceStack> ctx, String sortBy) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        CompletableFuture.runAsync(() -> {
            GameDataIndex index = GameDataIndex.get(server);
            // ModContribution records supply the five counts printed in each row.
            List<ModStatsQuery.ModContribution> stats = ModStatsQuery.modContributions(index, sortBy);

            // The header always prints, even when the stats list is empty, followed by a
            // column-title line whose order must match the format string below.
            server.execute(() -> {
                source.m_288197_(() -> Component.m_237113_("[Pack Master] Mod contributions (sorted by " + sortBy + "):")
                        .m_130940_(ChatFormatting.GOLD), false);
                source.m_288197_(() -> Component.m_237113_("  Mod | Items | Blocks | Entities | Recipes | Total")
                        .m_130940_(ChatFormatting.GRAY), false);

                // Each row uses the same column order as the title line: mod ID, items, blocks,
                // entities, recipes, total.
                for (int i = 0; i < Math.min(stats.size(), CHAT_LIMIT); i++) {
                    ModStatsQuery.ModContribution mc = stats.get(i);
                    source.m_288197_(() -> Component.m_237113_(String.format("  %s | %d | %d | %d | %d | %d",
                            mc.modId(), mc.items(), mc.blocks(), mc.entities(), mc.recipes(), mc.total()))
                            .m_130940_(ChatFormatting.WHITE), false);
                }

                if (stats.size() > CHAT_LIMIT) {
                    // The overflow line says "more mods", e.g. 35 mods print 20 rows and "... and
                    // 15 more mods".
                    source.m_288197_(() -> Component.m_237113_("  ... and " + (stats.size() - CHAT_LIMIT) + " more mods")
                            .m_130940_(ChatFormatting.GRAY), false);
                }
            });
        });

        return 1;
    }

    /**
     * Reports output items produced by more than one recipe; RecipeQuery returns a map from output
     * ID to the recipe IDs that produce it.
     */
    private static int duplicateRecipes(CommandContext<CommandSourceStack> ctx, String namespace) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        CompletableFuture.runAsync(() -> {
            GameDataIndex index = GameDataIndex.get(server);
            Map<ResourceLocation, List<ResourceLocation>> duplicates =
                    RecipeQuery.duplicateRecipeOutputs(index, namespace);

            server.execute(() -> {
                // An empty map prints a single success line, and the return exits only the
                // server-thread lambda.
                if (duplicates.isEmpty()) {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] No duplicate recipe outputs found")
                            .m_130940_(ChatFormatting.GREEN), false);
                    return;
                }

                source.m_288197_(() -> Component.m_237113_("[Pack Master] " + duplicates.size() + " items have multiple recipes:")
                        .m_130940_(ChatFormatting.GOLD), false);

                // A map has no index access, so a counter limits the entry loop to CHAT_LIMIT; the
                // entries shown follow the iteration order of the returned map.
                int shown = 0;
                for (Map.Entry<ResourceLocation, List<ResourceLocation>> entry : duplicates.entrySet()) {
                    if (shown >= CHAT_LIMIT) break;
                    ResourceLocation outputId = entry.getKey();
                    // Only the size of each recipe list is printed, not the recipe IDs themselves.
                    int count = entry.getValue().size();
                    source.m_288197_(() -> Component.m_237113_("  " + outputId + " (" + count + " recipes)")
                            .m_130940_(ChatFormatting.YELLOW), false);
                    shown++;
                }

                // Overflow is counted in output items, not recipes: 25 duplicated outputs show 20
                // lines and "... and 5 more".
                if (duplicates.size() > CHAT_LIMIT) {
                    source.m_288197_(() -> Component.m_237113_("  ... and " + (duplicates.size() - CHAT_LIMIT) + " more")
                            .m_130940_(ChatFormatting.GRAY), false);
                }
            });
        });

        return 1;
    }

    /**
     * Lists conflicting enchantment pairs, optionally filtered by namespace.
     */
    private static int enchantmentConflicts(CommandContext<CommandSourceStack> ctx, String namespace) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        CompletableFuture.runAsync(() -> {
            // Unlike the other analyze handlers, this one queries ConflictQuery directly with no
            // GameDataIndex.
            List<ConflictQuery.EnchantmentConflict> conflicts = ConflictQuery.enchantmentConflicts(namespace);

            server.execute(() -> {
                if (conflicts.isEmpty()) {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] No enchantment conflicts found")
                            .m_130940_(ChatFormatting.GREEN), false);
                    return;
                }

                source.m_288197_(() -> Component.m_237113_("[Pack Master] " + conflicts.size() + " enchantment conflict pairs:")
                        .m_130940_(ChatFormatting.GOLD), false);

                for (int i = 0; i < Math.min(conflicts.size(), CHAT_LIMIT); i++) {
                    ConflictQuery.EnchantmentConflict c = conflicts.get(i);
                    // Each conflict is printed as one "A <-> B" line using the record's two
                    // fields.
                    source.m_288197_(() -> Component.m_237113_("  " + c.enchA() + " <-> " + c.enchB())
                            .m_130940_(ChatFormatting.YELLOW), false);
                }

                if (conflicts.size() > CHAT_LIMIT) {
                    source.m_288197_(() -> Component.m_237113_("  ... and " + (conflicts.size() - CHAT_LIMIT) + " more")
                            .m_130940_(ChatFormatting.GRAY), false);
                }
            });
        });

        return 1;
    }

    /**
     * Lists the tags containing an entry within the given registry type; the type word is
     * forwarded unchecked to TagQuery.
     */
    private static int tagMembership(CommandContext<CommandSourceStack> ctx) {
        // entry_id may be quoted because it was declared with string(), and getString returns the
        // value with the quotes removed.
        String entryIdStr = StringArgumentType.getString(ctx, "entry_id");
        String registryType = StringArgumentType.getString(ctx, "registry_type");
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        CompletableFuture.runAsync(() -> {
            ResourceLocation entryId;
            try {
                // Same invalid-ID guard as the recipe commands: a parse failure reports the bad ID
                // on the server thread and skips the tag lookup.
                entryId = new ResourceLocation(entryIdStr);
            } catch (Exception e) {
                server.execute(() -> source.m_81352_(Component.m_237113_("[Pack Master] Invalid resource ID: " + entryIdStr)));
                return;
            }

            // TagQuery.tagsFor takes only the ID and type, with no index passed in.
            List<ResourceLocation> tags = TagQuery.tagsFor(entryId, registryType);

            server.execute(() -> {
                if (tags.isEmpty()) {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] " + entryIdStr + " has no tags")
                            .m_130940_(ChatFormatting.YELLOW), false);
                } else {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] " + entryIdStr + " belongs to " + tags.size() + " tags:")
                            .m_130940_(ChatFormatting.GREEN), false);
                    for (int i = 0; i < Math.min(tags.size(), CHAT_LIMIT); i++) {
                        ResourceLocation tag = tags.get(i);
                        // Tag IDs are prefixed with "#" in the output lines.
                        source.m_288197_(() -> Component.m_237113_("  #" + tag).m_130940_(ChatFormatting.GRAY), false);
                    }
                    if (tags.size() > CHAT_LIMIT) {
                        source.m_288197_(() -> Component.m_237113_("  ... and " + (tags.size() - CHAT_LIMIT) + " more")
                                .m_130940_(ChatFormatting.GRAY), false);
                    }
                }
            });
        });

        return 1;
    }

    /**
     * Runs a search over the index in plain or regex mode depending on which branch matched.
     */
    private static int search(CommandContext<CommandSourceStack> ctx, boolean isRegex) {
        // pattern is greedy, so it holds the rest of the line including spaces.
        String pattern = StringArgumentType.getString(ctx, "pattern");
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        CompletableFuture.runAsync(() -> {
            GameDataIndex index = GameDataIndex.get(server);
            // The search asks for at most 100 results, so the reported total never exceeds 100
            // even when more entries match, and only 20 of those are listed.
            List<SearchEngine.SearchResult> results = SearchEngine.search(index, pattern, isRegex, null, null, 100);

            server.execute(() -> {
                if (results.isEmpty()) {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] No results for: " + pattern)
                            .m_130940_(ChatFormatting.YELLOW), false);
                } else {
                    source.m_288197_(() -> Component.m_237113_("[Pack Master] " + results.size() + " result(s) for '" + pattern + "':")
                            .m_130940_(ChatFormatting.GREEN), false);
                    for (int i = 0; i < Math.min(results.size(), CHAT_LIMIT); i++) {
                        SearchEngine.SearchResult r = results.get(i);
                        // Each line shows the result's dataset type, ID and display name.
                        source.m_288197_(() -> Component.m_237113_("  [" + r.datasetType() + "] " + r.id() + " - " + r.displayName())
                                .m_130940_(ChatFormatting.GRAY), false);
                    }
                    if (results.size() > CHAT_LIMIT) {
                        source.m_288197_(() -> Component.m_237113_("  ... and " + (results.size() - CHAT_LIMIT) + " more")
                                .m_130940_(ChatFormatting.GRAY), false);
                    }
                }
            });
        });

        return 1;
    }

    /**
     * Shared formatter for the orphan commands, printing the entries one per line, capped at
     * CHAT_LIMIT.
     */
    private static void sendListResult(CommandSourceStack source, MinecraftServer server, String description, List<ResourceLocation> items) {
        // Callers invoke this from the async task, so it moves all output onto the server thread
        // itself.
        server.execute(() -> {
            // An empty result is reported in green, because finding no orphans means there is
            // nothing to report.
            if (items.isEmpty()) {
                source.m_288197_(() -> Component.m_237113_("[Pack Master] No " + description + " found")
                        .m_130940_(ChatFormatting.GREEN), false);
            } else {
                source.m_288197_(() -> Component.m_237113_("[Pack Master] " + items.size() + " " + description + ":")
                        .m_130940_(ChatFormatting.GOLD), false);
                // Same cap as the other listings: with 23 IDs, 20 lines print and "... and 3 more"
                // follows.
                for (int i = 0; i < Math.min(items.size(), CHAT_LIMIT); i++) {
                    ResourceLocation id = items.get(i);
                    source.m_288197_(() -> Component.m_237113_("  - " + id).m_130940_(ChatFormatting.GRAY), false);
                }
                if (items.size() > CHAT_LIMIT) {
                    source.m_288197_(() -> Component.m_237113_("  ... and " + (items.size() - CHAT_LIMIT) + " more")
                            .m_130940_(ChatFormatting.GRAY), false);
                }
            }
        });
    }
}
