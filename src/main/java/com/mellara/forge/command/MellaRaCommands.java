/*
 * Builds the command tree under the mellara literal, gated by the level-2 permission predicate,
 * and registers pm as a redirect to that node so both names share every subcommand. Dump handlers
 * check their arguments on the calling thread, then hand a DumpRequest to DumpRunner on
 * CompletableFuture's default async pool. Results and failures come back through server.execute,
 * and sendResult formats them. The list and describe handlers read DatasetRegistry directly and
 * answer at once, while diff, analyze, search, export, lag and audit branches come from their own
 * builder classes.
 */
package com.mellara.forge.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mellara.MellaRa;
import com.mellara.common.dump.DatasetDumper;
import com.mellara.common.dump.DatasetRegistry;
import com.mellara.common.dump.DumpFilter;
import com.mellara.common.dump.DumpRequest;
import com.mellara.common.dump.DumpRunner;
import com.mellara.common.util.PathSanitizer;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * Registers all Pack Master commands.
 * 
 * <p>Commands are under /mellara (alias: /pm)</p>
 * 
 * <pre>
 * /mellara dump all
 * /mellara dump <dataset>
 * /mellara dump <dataset> --filter <key=value,...>
 * /mellara dump <dataset> --output <path>
 * /mellara dump <dataset> --id <resource_id>
 * /mellara dump <dataset> --dry-run
 * /mellara list datasets
 * /mellara describe <dataset>
 * </pre>
 */
public class MellaRaCommands {
    
    /**
     * Registers the command tree.
     * 
     * @param dispatcher Command dispatcher
     * @param buildContext Command build context
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, 
                               CommandBuildContext buildContext) {
        
        // Main command node: /mellara
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("mellara")
            .requires(source -> source.m_6761_(2)); // Op level 2
        
        // /mellara dump
        root.then(Commands.m_82127_("dump")
            // /mellara dump all
            .then(Commands.m_82127_("all")
                .executes(ctx -> dumpAll(ctx, false))
                // /mellara dump all --dry-run
                .then(Commands.m_82127_("--dry-run")
                    .executes(ctx -> dumpAll(ctx, true))))
            
            // /mellara dump <dataset>
            .then(Commands.m_82129_("dataset", StringArgumentType.string())
                .suggests(MellaRaCommands::suggestDatasets)
                .executes(ctx -> dumpDataset(ctx, false))
                // /mellara dump <dataset> --dry-run
                .then(Commands.m_82127_("--dry-run")
                    .executes(ctx -> dumpDataset(ctx, true)))
                // /mellara dump <dataset> --filter <expr>
                .then(Commands.m_82127_("--filter")
                    .then(Commands.m_82129_("filter_expr", StringArgumentType.greedyString())
                        .executes(ctx -> dumpDatasetFiltered(ctx, false))))
                // /mellara dump <dataset> --id <resource_id>
                .then(Commands.m_82127_("--id")
                    .then(Commands.m_82129_("resource_id", StringArgumentType.greedyString())
                        .executes(MellaRaCommands::dumpDatasetById)))
                // /mellara dump <dataset> --output <path>
                .then(Commands.m_82127_("--output")
                    .then(Commands.m_82129_("output_path", StringArgumentType.greedyString())
                        .executes(MellaRaCommands::dumpDatasetWithOutput)))
            )
        );
        
        // /mellara list
        root.then(Commands.m_82127_("list")
            .then(Commands.m_82127_("datasets")
                .executes(MellaRaCommands::listDatasets)));
        
        // /mellara describe <dataset>
        root.then(Commands.m_82127_("describe")
            .then(Commands.m_82129_("dataset", StringArgumentType.string())
                .suggests(MellaRaCommands::suggestDatasets)
                .executes(MellaRaCommands::describeDataset)));
        
        // /mellara diff
        root.then(DiffCommands.build());
        
        // /mellara runs list
        root.then(DiffCommands.buildRunsList());
        
        // /mellara analyze
        root.then(AnalyzeCommands.buildAnalyze());
        
        // /mellara search
        root.then(AnalyzeCommands.buildSearch());
        
        // /mellara export
        root.then(ExportCommands.build());
        
        // /mellara lag
        root.then(LagCommands.build());
        
        // /mellara audit
        root.then(AuditCommands.build());
        
        // Register main command
        LiteralCommandNode<CommandSourceStack> registeredRoot = dispatcher.register(root);
        
        // Register alias: /pm
        dispatcher.register(Commands.m_82127_("pm")
            .requires(source -> source.m_6761_(2))
            .redirect(registeredRoot));
    }
    
    /**
     * Suggests available dataset IDs.
     */
    private static CompletableFuture<Suggestions> suggestDatasets(
            CommandContext<CommandSourceStack> ctx, 
            SuggestionsBuilder builder) {
        // Offers every ID from DatasetRegistry.getDatasetIds() for the dataset argument of both
        // dump and describe. Because that argument is StringArgumentType.string(), an ID with
        // characters other than letters, digits, underscore, hyphen, dot or plus has to be typed
        // in quotes.
        return SharedSuggestionProvider.m_82970_(
            DatasetRegistry.getDatasetIds(), builder);
    }
    
    /**
     * /mellara dump all [--dry-run]
     */
    private static int dumpAll(CommandContext<CommandSourceStack> ctx, boolean dryRun) {
        // Source and server are read here, on the command thread, so the async task below can
        // capture them.
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();
        
        // The start message goes out before the work is queued, so the sender sees it even if the
        // dump later fails.
        source.m_288197_(() -> Component.m_237113_("[Pack Master] Starting full dump" + 
            (dryRun ? " (dry run)" : "") + "...")
            .m_130940_(ChatFormatting.GREEN), true);
        
        // Run async
        CompletableFuture.runAsync(() -> {
            try {
                // dumpAll(true) with no dataset or filter set. Which datasets run, or get skipped
                // for lack of a world, is left to DumpRunner.
                DumpRequest request = DumpRequest.builder()
                        .dumpAll(true)
                        .dryRun(dryRun)
                        .build();
                
                // The game directory is resolved inside the worker and passed to DumpRunner as its
                // base directory.
                Path gameDir = server.m_6237_().toPath();
                // DumpRunner.execute blocks this pool thread for the whole dump, not the server
                // thread.
                DumpRunner.DumpRunResult result = DumpRunner.execute(request, server, gameDir);
                
                // Send result message back to source on main thread
                sendResult(source, result);
                
            } catch (Exception e) {
                // The catch runs on the pool thread, so the failure is logged with its stack trace
                // here. The chat message is then posted back through server.execute.
                MellaRa.LOGGER.error("Dump failed", e);
                server.execute(() -> {
                    source.m_81352_(Component.m_237113_("[Pack Master] Dump failed: " + e.getMessage()));
                });
            }
        });
        
        // Returns 1 as soon as the task is scheduled. It means the dump was accepted, not that it
        // succeeded, and any failure arrives later as a message.
        return 1;
    }
    
    /**
     * /mellara dump <dataset> [--dry-run]
     */
    private static int dumpDataset(CommandContext<CommandSourceStack> ctx, boolean dryRun) {
        // The argument name must match the "dataset" node declared in register.
        String datasetId = StringArgumentType.getString(ctx, "dataset");
        
        // An empty DumpFilter and a null output override leave both choices to the DumpRequest
        // builder defaults.
        return executeDump(ctx, datasetId, new DumpFilter(), dryRun, null);
    }
    
    /**
     * /mellara dump <dataset> --filter <expr>
     */
    private static int dumpDatasetFiltered(CommandContext<CommandSourceStack> ctx, boolean dryRun) {
        String datasetId = StringArgumentType.getString(ctx, "dataset");
        // filter_expr is a greedy string, so it can hold spaces, for example "namespace=minecraft
        // category=building".
        String filterExpr = StringArgumentType.getString(ctx, "filter_expr");
        
        // The tree only ever calls this with dryRun false, since --filter and --dry-run sit on
        // separate branches.
        DumpFilter filter = parseFilterExpression(filterExpr);
        
        return executeDump(ctx, datasetId, filter, dryRun, null);
    }
    
    /**
     * /mellara dump <dataset> --id <resource_id>
     */
    private static int dumpDatasetById(CommandContext<CommandSourceStack> ctx) {
        String datasetId = StringArgumentType.getString(ctx, "dataset");
        // One pair of surrounding quotes is stripped, so "minecraft:stone" in quotes and
        // minecraft:stone unquoted give the same ID.
        String resourceId = getUnquotedString(ctx, "resource_id");
        
        // An ID that ResourceLocation rejects makes this constructor throw before any dump is
        // queued.
        DumpFilter filter = new DumpFilter().withSpecificId(new ResourceLocation(resourceId));
        
        // An --id dump never runs as a dry run and never takes an output override.
        return executeDump(ctx, datasetId, filter, false, null);
    }
    
    /**
     * /mellara dump <dataset> --output <path>.
     *
     * <p>The output path argument is checked via {@link PathSanitizer}
     * to stay inside the server directory.</p>
     */
    private static int dumpDatasetWithOutput(CommandContext<CommandSourceStack> ctx) {
        String datasetId = StringArgumentType.getString(ctx, "dataset");
        // Quotes are stripped so a path containing spaces can be given in quotes.
        String outputPath = getUnquotedString(ctx, "output_path");

        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();
        Path gameDir = server.m_6237_().toPath();

        Path output;
        try {
            // Path.of can itself throw on a malformed string, and the catch covers that as well as
            // a rejection by the sanitizer. Only the returned path is used from here on, never the
            // raw text.
            output = PathSanitizer.assertWithinRoot(gameDir, Path.of(outputPath));
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_(
                "[Pack Master] Refused --output path (must stay inside the server directory): " + outputPath));
            // Returns 0 and schedules nothing when the path is refused.
            return 0;
        }

        // The checked path becomes the request's outputRoot in executeDump.
        return executeDump(ctx, datasetId, new DumpFilter(), false, output);
    }
    
    /**
     * Executes a dump for a single dataset.
     */
    private static int executeDump(CommandContext<CommandSourceStack> ctx,
                                   String datasetId,
                                   DumpFilter filter,
                                   boolean dryRun,
                                   Path outputOverride) {
        
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();
        
        // Validate dataset exists
        if (!DatasetRegistry.exists(datasetId)) {
            // Unknown IDs stop here, before anything is queued, and point the sender to the list
            // command.
            source.m_81352_(Component.m_237113_("[Pack Master] Unknown dataset: " + datasetId + 
                ". Use '/mellara list datasets' to see available datasets."));
            // Returning 0 marks the command as failed.
            return 0;
        }
        
        // Check world-context requirement
        DatasetDumper dumper = DatasetRegistry.get(datasetId).get();
        // The world requirement is checked on the command thread, so a dataset that needs a world
        // is refused at once. The dump-all path has no such check and relies on DumpRunner
        // reporting skipped datasets.
        if (dumper.requiresWorldContext() && server.m_129783_() == null) {
            source.m_81352_(Component.m_237113_("[Pack Master] Dataset '" + datasetId + 
                "' requires a loaded world. Please wait for the world to finish loading."));
            return 0;
        }
        
        // The filter's toString is added only when the filter is not empty. For example, dumping a
        // dataset as a dry run with no filter prints only "(dry run)".
        source.m_288197_(() -> Component.m_237113_("[Pack Master] Dumping '" + datasetId + "'" + 
            (dryRun ? " (dry run)" : "") + (!filter.isEmpty() ? " with filters: " + filter : "") + "...")
            .m_130940_(ChatFormatting.GREEN), true);
        
        // Run async
        CompletableFuture.runAsync(() -> {
            try {
                // A new builder per request, capturing the effectively final datasetId, filter and
                // dryRun.
                DumpRequest.Builder builder = DumpRequest.builder()
                    .dataset(datasetId)
                    .filter(filter)
                    .dryRun(dryRun);
                
                // A null override keeps whatever output root the builder uses by default.
                if (outputOverride != null) {
                    builder.outputRoot(outputOverride);
                }
                
                Path gameDir = server.m_6237_().toPath();
                DumpRunner.DumpRunResult result = DumpRunner.execute(builder.build(), server, gameDir);
                
                // As in dumpAll, the result is forwarded to sendResult, which moves the reply onto
                // the server thread.
                sendResult(source, result);
                
            } catch (Exception e) {
                // The trailing exception argument after the placeholder value is logged as the
                // stack trace.
                MellaRa.LOGGER.error("Dump failed for {}", datasetId, e);
                server.execute(() -> {
                    source.m_81352_(Component.m_237113_("[Pack Master] Dump failed: " + e.getMessage()));
                });
            }
        });
        
        // 1 means queued, not completed.
        return 1;
    }
    
    /**
     * /mellara list datasets
     */
    private static int listDatasets(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        
        source.m_288197_(() -> Component.m_237113_("[Pack Master] Available datasets:")
            .m_130940_(ChatFormatting.GOLD), false);
        
        // One line per dumper, in the order getAll returns them, tagged by whether it needs a
        // world.
        for (DatasetDumper dumper : DatasetRegistry.getAll()) {
            String worldTag = dumper.requiresWorldContext() ? " [world-context]" : " [static]";
            source.m_288197_(() -> Component.m_237113_("  - " + dumper.getDatasetId() + worldTag)
                .m_130940_(ChatFormatting.YELLOW), false);
        }
        
        // The total is taken from getDatasetIds().size(), a separate call from the loop above.
        source.m_288197_(() -> Component.m_237113_("Total: " + DatasetRegistry.getDatasetIds().size() + " datasets")
            .m_130940_(ChatFormatting.GRAY), false);
        
        return 1;
    }
    
    /**
     * /mellara describe <dataset>
     */
    private static int describeDataset(CommandContext<CommandSourceStack> ctx) {
        String datasetId = StringArgumentType.getString(ctx, "dataset");
        CommandSourceStack source = ctx.getSource();
        
        // Uses the Optional directly instead of the exists-then-get pair in executeDump.
        Optional<DatasetDumper> opt = DatasetRegistry.get(datasetId);
        if (opt.isEmpty()) {
            source.m_81352_(Component.m_237113_("[Pack Master] Unknown dataset: " + datasetId));
            return 0;
        }
        
        DatasetDumper dumper = opt.get();
        
        source.m_288197_(() -> Component.m_237113_("[Pack Master] Dataset: " + dumper.getDatasetId())
            .m_130940_(ChatFormatting.GOLD), false);
        source.m_288197_(() -> Component.m_237113_("  Description: " + dumper.getDescription())
            .m_130940_(ChatFormatting.WHITE), false);
        source.m_288197_(() -> Component.m_237113_("  Requires world: " + dumper.requiresWorldContext())
            .m_130940_(ChatFormatting.GRAY), false);
        // An empty supported-filter list leaves nothing after the colon.
        source.m_288197_(() -> Component.m_237113_("  Supported filters: " + 
            String.join(", ", dumper.getSupportedFilters())).m_130940_(ChatFormatting.GRAY), false);
        
        return 1;
    }
    
    /**
     * Reads a greedy argument typed quoted or not: one pair of surrounding quotes is removed.
     */
    static String getUnquotedString(CommandContext<CommandSourceStack> ctx, String name) {
        // The regex only matches when the text both starts and ends with a quote. For example, "a
        // b" in quotes becomes a b, a"b stays as it is, and a leading quote alone is kept.
        return StringArgumentType.getString(ctx, name).replaceAll("^\"(.*)\"$", "$1");
    }

    /**
     * Parses a filter expression like "namespace=minecraft,category=building"
     */
    private static DumpFilter parseFilterExpression(String expr) {
        DumpFilter filter = new DumpFilter();
        
        // Commas and runs of whitespace both separate pairs, so "namespace=minecraft,
        // category=building" yields two parts. A leading separator yields an empty first part,
        // which the length check below drops.
        String[] parts = expr.split("[,\\s]+");
        for (String part : parts) {
            // The limit of 2 keeps later equals signs in the value: "path_contains=a=b" gives key
            // path_contains and value "a=b".
            String[] kv = part.split("=", 2);
            // Parts without an equals sign, such as "minecraft", are ignored without any message.
            if (kv.length == 2) {
                // Keys are lowercased so NAMESPACE and namespace match, while values keep their
                // case.
                String key = kv[0].trim().toLowerCase();
                String value = kv[1].trim();
                
                switch (key) {
                    case "namespace" -> filter.withNamespace(value);
                    case "path_contains" -> filter.withPathContains(value);
                    case "category" -> filter.withCategory(value);
                    // Keys without their own case are passed to withExtra rather than rejected, so
                    // a misspelled key is not reported here.
                    default -> filter.withExtra(key, value);
                }
            }
        }
        
        // An expression with no valid pair returns a filter with no with call made on it.
        return filter;
    }
    
    /**
     * Sends result message to command source on main thread.
     */
    private static void sendResult(CommandSourceStack source, DumpRunner.DumpRunResult result) {
        // The server comes from the source, so this can be called from any thread.
        MinecraftServer server = source.m_81377_();
        
        // Callers run on the async pool, so every message is sent from a task queued on the server
        // thread.
        server.execute(() -> {
            // A dry run reports the entry and dataset counts only, with no output path.
            if (result.isDryRun()) {
                source.m_288197_(() -> Component.m_237113_(
                    "[Pack Master] Dry run complete: " + result.getTotalEntries() + " entries across " +
                    result.getResults().size() + " datasets")
                    .m_130940_(ChatFormatting.AQUA), true);
            } else {
                // The summary component is built once, and the supplier below returns that same
                // instance.
                MutableComponent msg = Component.m_237113_("[Pack Master] Dump complete! " +
                    result.getTotalEntries() + " entries, " + 
                    result.getTotalFiles() + " files written in " + result.getTotalDurationMs() + "ms")
                    .m_130940_(ChatFormatting.GREEN);
                
                source.m_288197_(() -> msg, true);
                
                // The output path is converted to text once and used for the display, the click
                // action and the last style call.
                String path = result.getOutputPath().toString();
                // The click event uses OPEN_FILE with the path text, and the hover text tells the
                // sender to click.
                source.m_288197_(() -> Component.m_237113_("  Output: " + path)
                    .m_130938_(style -> style
                        .m_131140_(ChatFormatting.GRAY)
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
                            Component.m_237113_("Click to open in file browser")))
                        .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_FILE, path))
                        .m_131138_(path)
                    ), false);
            }
            
            // The error count is shown after both dry runs and real runs whenever it is positive.
            if (result.getTotalErrors() > 0) {
                source.m_288197_(() -> Component.m_237113_(
                    "  Errors: " + result.getTotalErrors() + " (check errors.json)")
                    .m_130940_(ChatFormatting.RED), false);
            }
            
            // Datasets skipped for lack of a world are listed by ID, comma separated.
            if (!result.getSkippedDatasets().isEmpty()) {
                source.m_288197_(() -> Component.m_237113_(
                    "  Skipped (no world): " + String.join(", ", result.getSkippedDatasets()))
                    .m_130940_(ChatFormatting.YELLOW), false);
            }
        });
    }
}
