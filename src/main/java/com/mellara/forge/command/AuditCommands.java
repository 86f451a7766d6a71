/*
 * Defines the audit command branch: running auditors against the game directory, listing
 * registered auditors with their enabled state, and comparing two stored audit runs. Running and
 * diffing capture the command source and server on the calling thread, do the slow work in
 * CompletableFuture.runAsync, and hand every result or error back through server.execute so
 * replies are built on the server thread. All three paths take the output location from
 * MellaRaConfig.OUTPUT_ROOT resolved against FMLPaths.GAMEDIR. The shared helper resolveAuditors
 * decides which auditors a run uses and adds the registered post-processors after the requested
 * ones.
 */
package com.mellara.forge.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mellara.MellaRa;
import com.mellara.common.audit.AuditDiffEngine;
import com.mellara.common.audit.AuditDiffResult;
import com.mellara.common.audit.AuditDiffWriter;
import com.mellara.common.audit.AuditEngine;
import com.mellara.common.audit.AuditReport;
import com.mellara.common.audit.AuditResult;
import com.mellara.common.audit.AuditRunDiscovery;
import com.mellara.common.audit.Auditor;
import com.mellara.common.audit.AuditorRegistry;
import com.mellara.common.config.MellaRaConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Builds the Brigadier tree for /mellara audit.
 *
 * <pre>
 * /mellara audit run
 * /mellara audit run &lt;auditor_ids...&gt;
 * /mellara audit run --dry-run
 * /mellara audit list
 * /mellara audit diff
 * /mellara audit diff &lt;runA&gt; &lt;runB&gt;
 * </pre>
 */
public class AuditCommands {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // The run node has three outcomes: the "--dry-run" literal, a greedy list of ids, or no
        // argument at all, and all of them go to runAudit. The diff node runs diffLatest when
        // given no arguments and diffRuns when given two run ids.
        return Commands.m_82127_("audit")
                .then(Commands.m_82127_("run")
                        // /mellara audit run
                        .then(Commands.m_82127_("--dry-run")
                                .executes(ctx -> runAudit(ctx, List.of(), true)))
                        // /mellara audit run <auditor_ids...>
                        .then(Commands.m_82129_("auditor_ids", StringArgumentType.greedyString())
                                .suggests(AuditCommands::suggestAuditors)
                                .executes(ctx -> {
                                    // greedyString takes everything after "run ", so several ids
                                    // separated by spaces arrive here as one string and are split
                                    // by parseAuditorIds.
                                    String raw = StringArgumentType.getString(ctx, "auditor_ids");
                                    List<String> ids = parseAuditorIds(raw);
                                    return runAudit(ctx, ids, false);
                                }))
                        // /mellara audit run (no args = all enabled)
                        .executes(ctx -> runAudit(ctx, List.of(), false)))
                .then(Commands.m_82127_("list")
                        .executes(AuditCommands::listAuditors))
                .then(Commands.m_82127_("diff")
                        .then(Commands.m_82129_("runA", StringArgumentType.word())
                                .suggests(AuditCommands::suggestAuditRuns)
                                .then(Commands.m_82129_("runB", StringArgumentType.word())
                                        .suggests(AuditCommands::suggestAuditRuns)
                                        .executes(AuditCommands::diffRuns)))
                        // Default: diff latest when just /mellara audit diff
                        .executes(AuditCommands::diffLatest));
    }

    // ── audit run ──────────────────────────────────────────────────────

    private static int runAudit(CommandContext<CommandSourceStack> ctx,
                                List<String> requestedIds, boolean dryRun) {
        CommandSourceStack source = ctx.getSource();
        // The source and server are captured here because the async task below needs them to post
        // replies back to the server thread.
        MinecraftServer server = source.m_81377_();

        source.m_288197_(
                () -> Component.m_237113_("[Pack Master] Starting pack audit"
                        + (dryRun ? " (dry run \u2014 report not written)" : "") + "...")
                        .m_130940_(ChatFormatting.GREEN),
                true);

        // runAsync with no executor runs on the common ForkJoinPool, so the audit does not block
        // the tick loop. The command therefore returns success before the audit has finished.
        CompletableFuture.runAsync(() -> {
            try {
                // Resolve auditors
                List<Auditor> auditors = resolveAuditors(requestedIds);
                // An empty list means no requested id resolved and, with no standard auditor
                // present, no post-processors were added either. The run stops here without
                // writing a report.
                if (auditors.isEmpty()) {
                    server.execute(() -> source.m_81352_(
                            Component.m_237113_("[Pack Master] No valid auditors to run.")));
                    return;
                }

                String version = getModVersion();
                // The mod version from getModVersion is passed to the engine, so it is never null
                // and falls back to "unknown".
                AuditEngine engine = new AuditEngine(version, auditors);
                Path gameDir = FMLPaths.GAMEDIR.get();

                // runAll runs on the background thread. Any exception it throws, or that the
                // report write throws, is caught below and shown as "Audit failed".
                AuditResult result = engine.runAll(gameDir);

                // Write reports (unless dry run)
                AuditReport.WriteResult writeResult = null;
                if (!dryRun) {
                    // Reports go under the configured output root inside the game directory. In a
                    // dry run this whole step is skipped and writeResult stays null.
                    Path outputRoot = gameDir.resolve(MellaRaConfig.OUTPUT_ROOT.get());
                    writeResult = AuditReport.write(result, outputRoot);
                }

                // Report results on main thread
                AuditReport.WriteResult finalWrite = writeResult;
                // writeResult is assigned conditionally, so it is not effectively final. The copy
                // finalWrite is what the lambda captures.
                server.execute(() -> {
                    // The summary colour turns red when there is at least one error; warnings
                    // alone keep it green.
                    source.m_288197_(
                            () -> Component.m_237113_("[Pack Master] Audit complete: "
                                    + result.totalErrors() + " errors, "
                                    + result.totalWarnings() + " warnings, "
                                    + result.totalInfos() + " info"
                                    + (dryRun ? " (dry run)" : ""))
                                    .m_130940_(result.totalErrors() > 0
                                            ? ChatFormatting.RED : ChatFormatting.GREEN),
                            true);

                    // finalWrite is null only in a dry run, so the report location line appears
                    // only when a report was actually written.
                    if (finalWrite != null) {
                        source.m_288197_(
                                () -> Component.m_237113_("[Pack Master] Reports written to: "
                                        + finalWrite.reportDir().toAbsolutePath())
                                        .m_130940_(ChatFormatting.GRAY),
                                false);
                    }
                });

            } catch (Exception e) {
                MellaRa.LOGGER.error("Audit failed", e);
                // e.getMessage() may be null, in which case the text ends in "null". The full
                // stack trace is in the log line above.
                server.execute(() -> source.m_81352_(
                        Component.m_237113_("[Pack Master] Audit failed: " + e.getMessage())));
            }
        });

        return Command.SINGLE_SUCCESS;
    }

    // ── audit list ─────────────────────────────────────────────────────

    private static int listAuditors(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // A copy of the configured enabled ids, checked with contains for each registered auditor.
        List<String> enabledIds = new ArrayList<>(MellaRaConfig.ENABLED_AUDITORS.get());

        source.m_288197_(
                () -> Component.m_237113_("=== Pack Master Auditors ===")
                        .m_130940_(ChatFormatting.GOLD),
                false);

        // Every registered auditor is listed, whether or not it is enabled in config. The ON/OFF
        // marker comes only from the config list, not from whether a run would include the
        // auditor.
        for (Auditor auditor : AuditorRegistry.getAll()) {
            boolean enabled = enabledIds.contains(auditor.getId());
            String prefix = enabled ? " [ON]  " : " [OFF] ";
            ChatFormatting color = enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY;

            // A post-processor can still show as OFF here even though resolveAuditors adds it to
            // any run that has a standard auditor.
            boolean isPost = auditor.isPostProcessor();
            source.m_288197_(
                    () -> Component.m_237113_(prefix + auditor.getId())
                            .m_130940_(color)
                            .m_7220_(Component.m_237113_(" - " + auditor.getDisplayName()
                                    + (isPost ? " (post-processor)" : ""))
                                    .m_130940_(ChatFormatting.WHITE)),
                    false);
        }

        return Command.SINGLE_SUCCESS;
    }

    // ── audit diff ─────────────────────────────────────────────────────

    private static int diffLatest(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();

        source.m_288197_(
                () -> Component.m_237113_("[Pack Master] Comparing latest two audit runs...")
                        .m_130940_(ChatFormatting.AQUA),
                false);

        CompletableFuture.runAsync(() -> {
            try {
                Path outputRoot = FMLPaths.GAMEDIR.get()
                        .resolve(MellaRaConfig.OUTPUT_ROOT.get());

                // Unlike the dump diff, audit runs are looked up directly under the output root
                // with no pack id.
                List<AuditRunDiscovery.AuditRunInfo> runs =
                        AuditRunDiscovery.findRuns(outputRoot);

                // Fewer than two runs, including none, stops the diff with the count shown, so the
                // index arithmetic below never goes negative.
                if (runs.size() < 2) {
                    server.execute(() -> source.m_81352_(
                            Component.m_237113_("[Pack Master] Need at least 2 audit runs to compare. Found: "
                                    + runs.size())));
                    return;
                }

                // The last two entries in the order findRuns returns are used, A being the
                // second-to-last. For example, with 5 runs, indices 3 and 4 are compared.
                AuditRunDiscovery.AuditRunInfo runA = runs.get(runs.size() - 2);
                AuditRunDiscovery.AuditRunInfo runB = runs.get(runs.size() - 1);

                AuditDiffResult result = AuditDiffEngine.compare(runA.path(), runB.path());
                Path diffDir = outputRoot.resolve("audit");
                // The diff is written under "<output root>/audit" before the summary is sent, so a
                // write failure goes to the catch and no summary is shown.
                AuditDiffWriter.write(result, diffDir);

                server.execute(() -> sendDiffSummary(source, result));
            } catch (Exception e) {
                MellaRa.LOGGER.error("Audit diff failed", e);
                server.execute(() -> source.m_81352_(
                        Component.m_237113_("[Pack Master] Audit diff failed: " + e.getMessage())));
            }
        });

        return Command.SINGLE_SUCCESS;
    }

    // ── audit diff <runA> <runB> ───────────────────────────────────────

    private static int diffRuns(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.m_81377_();
        String runIdA = StringArgumentType.getString(ctx, "runA");
        String runIdB = StringArgumentType.getString(ctx, "runB");

        source.m_288197_(
                () -> Component.m_237113_("[Pack Master] Comparing audit runs: " + runIdA + " vs " + runIdB + "...")
                        .m_130940_(ChatFormatting.AQUA),
                false);

        CompletableFuture.runAsync(() -> {
            try {
                Path outputRoot = FMLPaths.GAMEDIR.get()
                        .resolve(MellaRaConfig.OUTPUT_ROOT.get());

                List<AuditRunDiscovery.AuditRunInfo> runs =
                        AuditRunDiscovery.findRuns(outputRoot);

                AuditRunDiscovery.AuditRunInfo foundA = null;
                AuditRunDiscovery.AuditRunInfo foundB = null;
                // The loop scans the whole list without stopping early. If an id appears more than
                // once, the last match wins. If both ids are equal, the same run fills both sides.
                for (AuditRunDiscovery.AuditRunInfo run : runs) {
                    if (run.runId().equals(runIdA)) foundA = run;
                    if (run.runId().equals(runIdB)) foundB = run;
                }

                if (foundA == null || foundB == null) {
                    // Only one missing id is named. When both are absent, runIdA is the one
                    // reported.
                    String missing = foundA == null ? runIdA : runIdB;
                    server.execute(() -> source.m_81352_(
                            Component.m_237113_("[Pack Master] Audit run not found: " + missing)));
                    return;
                }

                AuditDiffResult result = AuditDiffEngine.compare(foundA.path(), foundB.path());
                Path diffDir = outputRoot.resolve("audit");
                AuditDiffWriter.write(result, diffDir);

                server.execute(() -> sendDiffSummary(source, result));
            } catch (Exception e) {
                MellaRa.LOGGER.error("Audit diff failed", e);
                server.execute(() -> source.m_81352_(
                        Component.m_237113_("[Pack Master] Audit diff failed: " + e.getMessage())));
            }
        });

        return Command.SINGLE_SUCCESS;
    }

    // ── Helpers ────────────────────────────────────────────────────────

    /**
     * Resolves auditor IDs into auditor instances.
     * If requestedIds is empty, uses the enabled auditors from config.
     * Appends the registered post-processors if standard auditors are present.
     */
    public static List<Auditor> resolveAuditors(List<String> requestedIds) {
        List<Auditor> auditors;
        // An empty request list means "use config". An explicit list skips the config entirely,
        // even for ids that are disabled there.
        if (requestedIds.isEmpty()) {
            // Use enabled auditors from config
            List<String> enabledIds = new ArrayList<>(MellaRaConfig.ENABLED_AUDITORS.get());
            auditors = AuditorRegistry.resolve(enabledIds);
        } else {
            // Use explicitly requested auditors
            auditors = AuditorRegistry.resolve(requestedIds);
        }

        // Append post-processors if any standard auditors are present
        boolean hasStandard = auditors.stream().anyMatch(a -> !a.isPostProcessor());
        // Post-processors are added only when at least one standard auditor resolved. For example,
        // requesting just a post-processor id gives a list holding only that entry, and an empty
        // list stays empty.
        if (hasStandard) {
            for (Auditor pp : AuditorRegistry.getPostProcessors()) {
                // The contains check stops a post-processor that was already requested by id from
                // being added twice. It relies on Auditor equality.
                if (!auditors.contains(pp)) {
                    auditors.add(pp);
                }
            }
        }

        return auditors;
    }

    /**
     * Gets the current mod version from the Forge mod container.
     */
    public static String getModVersion() {
        // Falls back to "unknown" when no container with id "mellara" is loaded, so the engine
        // always receives a non-null version.
        return ModList.get().getModContainerById(MellaRa.MOD_ID)
                .map(c -> c.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    /**
     * "\\s+" splits on runs of whitespace, and the blank filter removes the empty first element
     * that leading spaces produce. For example, "  a  b" gives [a, b]. The result of Stream.toList
     * cannot be modified.
     */
    private static List<String> parseAuditorIds(String input) {
        return Arrays.stream(input.split("\\s+"))
                .filter(s -> !s.isBlank())
                .toList();
    }

    /**
     * Called inside server.execute, so it runs on the server thread. Introduced findings colour
     * red and persisting ones yellow, and both are green at zero. The fixed count is always green.
     */
    private static void sendDiffSummary(CommandSourceStack source, AuditDiffResult result) {
        source.m_288197_(
                () -> Component.m_237113_("[Pack Master] Audit diff (" + result.getRunIdA()
                        + " vs " + result.getRunIdB() + "):")
                        .m_130940_(ChatFormatting.GOLD),
                true);

        source.m_288197_(
                () -> Component.m_237113_("  Fixed: " + result.fixedCount())
                        .m_130940_(ChatFormatting.GREEN),
                false);

        source.m_288197_(
                () -> Component.m_237113_("  Introduced: " + result.introducedCount())
                        .m_130940_(result.introducedCount() > 0
                                ? ChatFormatting.RED : ChatFormatting.GREEN),
                false);

        source.m_288197_(
                () -> Component.m_237113_("  Persisting: " + result.persistingCount())
                        .m_130940_(result.persistingCount() > 0
                                ? ChatFormatting.YELLOW : ChatFormatting.GREEN),
                false);
    }

    /**
     * Tab-completion provider for auditor IDs.
     */
    private static CompletableFuture<Suggestions> suggestAuditors(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Suggestions come from every registered auditor id, whether enabled or not.
        return SharedSuggestionProvider.m_82970_(AuditorRegistry.getIds(), builder);
    }

    /**
     * Tab-completion provider for audit run IDs.
     */
    private static CompletableFuture<Suggestions> suggestAuditRuns(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Each tab-completion request scans the output root again on the calling thread, so the
        // suggestions reflect the runs on disk at that moment.
        Path outputRoot = FMLPaths.GAMEDIR.get()
                .resolve(MellaRaConfig.OUTPUT_ROOT.get());
        List<AuditRunDiscovery.AuditRunInfo> runs = AuditRunDiscovery.findRuns(outputRoot);
        return SharedSuggestionProvider.m_82970_(
                runs.stream().map(AuditRunDiscovery.AuditRunInfo::runId).toList(), builder);
    }
}
