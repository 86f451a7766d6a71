/*
 * Defines the dump-diff command branch and the separate runs list command, comparing dump runs
 * stored per pack under the configured output root. Runs are found with RunDiscovery for the pack
 * id from PackIdGenerator, so only runs for that pack can be listed, suggested or compared. Both
 * diff paths pick two runs on a background task, compare them with DiffEngine using optional
 * dataset and namespace filters, then pass the report to sendDiffResult. That helper writes the
 * JSON file on the background thread and posts the summary back through server.execute. Listing
 * runs synchronously, shows at most the newest 30 entries.
 */
package com.mellara.forge.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mellara.MellaRa;
import com.mellara.common.config.MellaRaConfig;
import com.mellara.common.diff.DiffEngine;
import com.mellara.common.diff.DiffReport;
import com.mellara.common.diff.DiffWriter;
import com.mellara.common.diff.RunDiscovery;
import com.mellara.common.dump.DatasetRegistry;
import com.mellara.common.dump.PackIdGenerator;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Builds the Brigadier tree for /mellara diff and /mellara runs.
 * <p>
 * diff  latest [--dataset &lt;id&gt;]
 * diff  &lt;runA&gt; &lt;runB&gt; [--dataset &lt;id&gt;] [--namespace &lt;ns&gt;]
 * runs  list
 */
public class DiffCommands {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // "latest" is a literal sibling of the run_a word argument, so typing latest selects
        // diffLatest. Each filter flag has its own executes, and only one of --dataset or
        // --namespace can follow run_b, because neither flag node leads to the other.
        return Commands.m_82127_("diff")
                // /mellara diff latest [--dataset <id>]
                .then(Commands.m_82127_("latest")
                        .executes(ctx -> diffLatest(ctx, null, null))
                        .then(Commands.m_82127_("--dataset")
                                .then(Commands.m_82129_("dataset_filter", StringArgumentType.string())
                                        .suggests(DiffCommands::suggestDatasets)
                                        .executes(ctx -> diffLatest(ctx, StringArgumentType.getString(ctx, "dataset_filter"), null)))))
                // /mellara diff <runA> <runB> [--dataset <id>] [--namespace <ns>]
                .then(Commands.m_82129_("run_a", StringArgumentType.word())
                        .suggests(DiffCommands::suggestRuns)
                        .then(Commands.m_82129_("run_b", StringArgumentType.word())
                                .suggests(DiffCommands::suggestRuns)
                                .executes(ctx -> diffRuns(ctx, null, null))
                                .then(Commands.m_82127_("--dataset")
                                        .then(Commands.m_82129_("dataset_filter", StringArgumentType.string())
                                                .suggests(DiffCommands::suggestDatasets)
                                                .executes(ctx -> diffRuns(ctx,
                                                        StringArgumentType.getString(ctx, "dataset_filter"), null))))
                                .then(Commands.m_82127_("--namespace")
                                        .then(Commands.m_82129_("ns_filter", StringArgumentType.word())
                                                .executes(ctx -> diffRuns(ctx, null,
                                                        StringArgumentType.getString(ctx, "ns_filter")))))));
    }

    /**
     * Registered separately from build(), so it sits under its own "runs" node rather than under
     * "diff".
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildRunsList() {
        return Commands.m_82127_("runs")
                .then(Commands.m_82127_("list")
                        .executes(DiffCommands::listRuns));
    }

    // ── diff latest ──────────────────────────────────────────────────────

    private static int diffLatest(CommandContext<CommandSourceStack> ctx, String datasetFilter, String namespaceFilter) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        source.m_288197_(
                () -> Component.m_237113_("[Pack Master] Comparing latest two runs...")
                        .m_130940_(ChatFormatting.AQUA),
                false);

        CompletableFuture.runAsync(() -> {
            try {
                // The output root and pack id are worked out on the background thread, right
                // before discovery.
                Path outputRoot = getOutputRoot(server);
                String packId = getCurrentPackId(server);
                List<RunDiscovery.RunInfo> runs = RunDiscovery.findRuns(outputRoot, packId);

                // At least two runs are needed. The count, possibly zero, is reported and no file
                // is written.
                if (runs.size() < 2) {
                    server.execute(() -> source.m_81352_(
                            Component.m_237113_("[Pack Master] Need at least 2 dump runs to compare. Found: " + runs.size())));
                    return;
                }

                // The second-to-last and last entries in findRuns order are compared, so the
                // result depends on that method's ordering.
                RunDiscovery.RunInfo runA = runs.get(runs.size() - 2);
                RunDiscovery.RunInfo runB = runs.get(runs.size() - 1);

                // namespaceFilter is always null on this path, because the latest branch only has
                // a dataset flag.
                DiffReport report = DiffEngine.compare(runA.path(), runB.path(), datasetFilter, namespaceFilter);
                sendDiffResult(source, server, report, outputRoot, packId);
            } catch (Exception e) {
                MellaRa.LOGGER.error("Diff failed", e);
                server.execute(() -> source.m_81352_(
                        Component.m_237113_("[Pack Master] Diff failed: " + e.getMessage())));
            }
        });

        return Command.SINGLE_SUCCESS;
    }

    // ── diff <runA> <runB> ──────────────────────────────────────────────

    private static int diffRuns(CommandContext<CommandSourceStack> ctx, String datasetFilter, String namespaceFilter) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();
        String runIdA = StringArgumentType.getString(ctx, "run_a");
        String runIdB = StringArgumentType.getString(ctx, "run_b");

        // Try to get optional filters
        String ds = datasetFilter;
        String ns = namespaceFilter;
        // getString throws IllegalArgumentException when the argument is absent from this parse,
        // so these lookups only fill a filter that the node supplied as null and that was actually
        // typed. Otherwise it stays null.
        try { if (ds == null) ds = StringArgumentType.getString(ctx, "dataset_filter"); } catch (Exception ignored) {}
        try { if (ns == null) ns = StringArgumentType.getString(ctx, "ns_filter"); } catch (Exception ignored) {}

        // The filters are copied into final locals because ds and ns are reassigned above and the
        // async lambda can only capture effectively final variables.
        final String finalDs = ds;
        final String finalNs = ns;

        source.m_288197_(
                () -> Component.m_237113_("[Pack Master] Comparing runs: " + runIdA + " vs " + runIdB + "...")
                        .m_130940_(ChatFormatting.AQUA),
                false);

        CompletableFuture.runAsync(() -> {
            try {
                Path outputRoot = getOutputRoot(server);
                String packId = getCurrentPackId(server);
                List<RunDiscovery.RunInfo> runs = RunDiscovery.findRuns(outputRoot, packId);

                // findFirst keeps the first match for a duplicate id. A runIdA equal to runIdB
                // compares a run with itself.
                RunDiscovery.RunInfo runA = runs.stream().filter(r -> r.runId().equals(runIdA)).findFirst().orElse(null);
                RunDiscovery.RunInfo runB = runs.stream().filter(r -> r.runId().equals(runIdB)).findFirst().orElse(null);

                // Unlike the audit diff, the message does not say which run is missing. It points
                // the user to the list command instead.
                if (runA == null || runB == null) {
                    server.execute(() -> source.m_81352_(
                            Component.m_237113_("[Pack Master] Could not find one or both runs. Use '/mellara runs list'.")));
                    return;
                }

                DiffReport report = DiffEngine.compare(runA.path(), runB.path(), finalDs, finalNs);
                sendDiffResult(source, server, report, outputRoot, packId);
            } catch (Exception e) {
                MellaRa.LOGGER.error("Diff failed", e);
                server.execute(() -> source.m_81352_(
                        Component.m_237113_("[Pack Master] Diff failed: " + e.getMessage())));
            }
        });

        return Command.SINGLE_SUCCESS;
    }

    // ── runs list ───────────────────────────────────────────────────────

    private static int listRuns(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();
        // Runs synchronously on the calling thread, so discovery here blocks until the scan is
        // done.
        Path outputRoot = getOutputRoot(server);
        String packId = getCurrentPackId(server);
        List<RunDiscovery.RunInfo> runs = RunDiscovery.findRuns(outputRoot, packId);

        if (runs.isEmpty()) {
            source.m_288197_(
                    () -> Component.m_237113_("[Pack Master] No dump runs found for pack " + packId)
                            .m_130940_(ChatFormatting.YELLOW),
                    false);
            return Command.SINGLE_SUCCESS;
        }

        // Show at most the last 30 runs
        final int PAGE_SIZE = 30;
        int total = runs.size();
        // For example, 45 runs give shown 30 and skipped 15, and recent is runs[15..44]. With 12
        // runs, shown is 12, skipped is 0, and the "showing latest" and "not shown" notes are left
        // out.
        int shown = Math.min(total, PAGE_SIZE);
        int skipped = total - shown;
        List<RunDiscovery.RunInfo> recent = runs.subList(total - shown, total);

        source.m_288197_(
                () -> Component.m_237113_("[Pack Master] Dump runs for pack " + packId + " (" + total + " total"
                        + (skipped > 0 ? ", showing latest " + shown : "") + "):")
                        .m_130940_(ChatFormatting.GOLD),
                false);

        // Display newest first
        for (int i = recent.size() - 1; i >= 0; i--) {
            // Iterating from the end of recent lists runs in reverse findRuns order. With 45 runs
            // this goes from runs[44] down to runs[15].
            RunDiscovery.RunInfo run = recent.get(i);
            source.m_288197_(
                    () -> Component.m_237113_("  " + run.runId() + " | " + run.timestamp() + " | "
                            + run.datasetCount() + " datasets, " + run.totalEntries() + " entries")
                            .m_130940_(ChatFormatting.GRAY),
                    false);
        }
        if (skipped > 0) {
            source.m_288197_(
                    () -> Component.m_237113_("  ... " + skipped + " older run(s) not shown")
                            .m_130940_(ChatFormatting.DARK_GRAY),
                    false);
        }

        return Command.SINGLE_SUCCESS;
    }

    // ── Helpers ─────────────────────────────────────────────────────────

    private static void sendDiffResult(CommandSourceStack source, MinecraftServer server,
                                       DiffReport report, Path outputRoot, String packId) {
        try {
            // The report lands in the pack's folder as diff_<runIdA>_vs_<runIdB>.json. Diffing the
            // same pair again, with or without filters, writes to the same file name.
            Path reportPath = outputRoot.resolve(packId)
                    .resolve("diff_" + report.getRunIdA() + "_vs_" + report.getRunIdB() + ".json");
            // The write happens on the background thread before the summary is queued, so a
            // failure here shows only the write-failure message and no counts.
            DiffWriter.write(report, reportPath, MellaRaConfig.PRETTY_JSON.get());

            server.execute(() -> {
                source.m_288197_(
                        () -> Component.m_237113_("[Pack Master] Diff complete: "
                                + report.getAdded().size() + " added, "
                                + report.getRemoved().size() + " removed, "
                                + report.getChanged().size() + " changed, "
                                + report.getUnchangedCount() + " unchanged")
                                .m_130940_(ChatFormatting.GREEN),
                        true);

                // Per-dataset lines follow the overall totals, in the order the summaries map
                // iterates.
                if (!report.getDatasetSummaries().isEmpty()) {
                    for (Map.Entry<String, DiffReport.DatasetSummary> entry : report.getDatasetSummaries().entrySet()) {
                        DiffReport.DatasetSummary ds = entry.getValue();
                        source.m_288197_(
                                () -> Component.m_237113_("  " + entry.getKey() + ": +" + ds.added()
                                        + " -" + ds.removed() + " ~" + ds.changed())
                                        .m_130940_(ChatFormatting.GRAY),
                                false);
                    }
                }

                // The path is captured as a string so the ClickEvent can put the exact path text
                // on the clipboard.
                String path = reportPath.toString();
                source.m_288197_(
                        () -> Component.m_237113_("  Report: " + path)
                                .m_130938_(style -> style.m_131140_(ChatFormatting.GRAY)
                                        .m_131142_(new ClickEvent(
                                                ClickEvent.Action.COPY_TO_CLIPBOARD, path))),
                        false);
            });

        } catch (Exception e) {
            // Only write and scheduling failures land here. Errors from discovery or comparison
            // are caught by the calling diff method as "Diff failed".
            MellaRa.LOGGER.error("Failed to write diff report", e);
            server.execute(() -> source.m_81352_(
                    Component.m_237113_("[Pack Master] Diff completed but failed to write report: " + e.getMessage())));
        }
    }

    private static Path getOutputRoot(MinecraftServer server) {
        // The configured OUTPUT_ROOT is resolved against the path from server.m_6237_(), not
        // against FMLPaths.GAMEDIR as the audit commands do.
        return server.m_6237_().toPath().resolve(MellaRaConfig.OUTPUT_ROOT.get());
    }

    private static String getCurrentPackId(MinecraftServer server) {
        // The pack id comes only from PackIdGenerator.generate(). It names the pack's subfolder
        // and filters which runs discovery returns.
        return PackIdGenerator.generate();
    }

    private static CompletableFuture<Suggestions> suggestRuns(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        MinecraftServer server = ctx.getSource().m_81377_();
        Path outputRoot = getOutputRoot(server);
        String packId = getCurrentPackId(server);
        // Each tab-completion request runs discovery again, so the suggestions reflect the current
        // pack's runs on disk.
        List<RunDiscovery.RunInfo> runs = RunDiscovery.findRuns(outputRoot, packId);
        return SharedSuggestionProvider.m_82970_(
                runs.stream().map(RunDiscovery.RunInfo::runId).toList(), builder);
    }

    private static CompletableFuture<Suggestions> suggestDatasets(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Dataset suggestions come from the dataset registry, not from the datasets present in any
        // stored run.
        return SharedSuggestionProvider.m_82970_(DatasetRegistry.getDatasetIds(), builder);
    }
}
