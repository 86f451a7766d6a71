/*
 * Builds the lag branch of the mellara command and runs its four subcommands. Report and watch
 * each build a timed LagSession and hand it to the LagSessionManager singleton, scan chunks runs
 * ChunkScanner at once on the calling thread, and cancel stops whatever session is running.
 * Options arrive as one greedy string, are split into --key value pairs and bare --flags by
 * parseOptions, and each number is clamped to bounds taken from MellaRaConfig. Report and watch
 * pass a completion callback that schedules the chat summary through server.execute and, if JSON
 * was requested, writes the file on a CompletableFuture. Both session commands refuse to start
 * while another session is active, so at most one runs through these commands.
 */
package com.mellara.forge.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mellara.common.config.MellaRaConfig;
import com.mellara.common.lag.ChunkScanner;
import com.mellara.common.lag.LagDiagnosticsOutput;
import com.mellara.common.lag.LagSession;
import com.mellara.common.lag.LagSessionManager;
import com.mellara.common.lag.TickTimeCollector;
import com.mellara.common.lag.WorldSnapshotter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * /mellara lag command branch.
 *
 * Subcommands:
 *   report [options]     - Collect tick time for duration, output summary
 *   scan chunks [opts]   - Scan loaded chunks around player (or world spawn)
 *   watch [options]      - Monitor for spikes above a threshold for duration
 *   cancel               - Cancel active lag session
 */
public class LagCommands {

    /**
     * Report, scan chunks and watch each get two executes: the bare form passes an empty options
     * string, and the form with the greedy "options" argument passes everything typed after it.
     * Because the greedy argument swallows the rest of the input, options can only come last. The
     * requires check sits on the "lag" node, so a false result hides every subcommand, cancel
     * included.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.m_82127_("lag")
            .requires(LagCommands::hasPermission)
            .then(Commands.m_82127_("report")
                .executes(ctx -> lagReport(ctx, ""))
                .then(Commands.m_82129_("options", StringArgumentType.greedyString())
                    .executes(ctx -> lagReport(ctx, StringArgumentType.getString(ctx, "options")))))
            .then(Commands.m_82127_("scan")
                .then(Commands.m_82127_("chunks")
                    .executes(ctx -> lagScanChunks(ctx, ""))
                    .then(Commands.m_82129_("options", StringArgumentType.greedyString())
                        .executes(ctx -> lagScanChunks(ctx, StringArgumentType.getString(ctx, "options"))))))
            .then(Commands.m_82127_("watch")
                .executes(ctx -> lagWatch(ctx, ""))
                .then(Commands.m_82129_("options", StringArgumentType.greedyString())
                    .executes(ctx -> lagWatch(ctx, StringArgumentType.getString(ctx, "options")))))
            .then(Commands.m_82127_("cancel")
                .executes(LagCommands::lagCancel));
    }

    /**
     * The config flags are tested before the source's level, and the && chain stops at the first
     * false, so the level check runs only when both flags are on.
     */
    private static boolean hasPermission(CommandSourceStack source) {
        // Must be dev mode + enabled + have op level
        return MellaRaConfig.DEV_MODE.get()
            && MellaRaConfig.ALLOW_LAG_COMMANDS.get()
            && source.m_6761_(MellaRaConfig.REQUIRE_OP_LEVEL.get());
    }

    // ========== REPORT ==========

    private static int lagReport(CommandContext<CommandSourceStack> ctx, String optionsStr) {
        CommandSourceStack source = ctx.getSource();
        LagSessionManager mgr = LagSessionManager.getInstance();

        // getInstance can return null, so every handler checks it first and returns 0 with a
        // message rather than failing.
        if (mgr == null) {
            source.m_81352_(Component.m_237113_("[Pack Master] Lag diagnostics not initialized."));
            return 0;
        }

        // This check comes before parsing so a busy manager is reported without building a
        // session; startSession can still refuse, which is handled below.
        if (mgr.hasActiveSession()) {
            source.m_81352_(Component.m_237113_("[Pack Master] A lag session is already active. Use '/mellara lag cancel' to stop it."));
            return 0;
        }

        // Parse options
        ParsedOptions opts = parseOptions(optionsStr);
        // Bad input falls back to the default, then the clamp applies: "--duration 0" gives 1,
        // "--duration abc" gives the configured default, and a value above the configured maximum
        // is cut down to that maximum.
        int duration = clamp(opts.getInt("duration", MellaRaConfig.LAG_REPORT_DEFAULT_DURATION_SECONDS.get()), 1, MellaRaConfig.LAG_REPORT_MAX_DURATION_SECONDS.get());
        int topN = clamp(opts.getInt("top", MellaRaConfig.LAG_REPORT_DEFAULT_TOP_N.get()), 1, MellaRaConfig.LAG_REPORT_MAX_TOP_N.get());
        boolean json = opts.hasFlag("json");
        // With no --dimension option this is null, and that null is passed on to the session as
        // is.
        ResourceLocation dimFilter = opts.getDimension("dimension");
        int maxTypes = MellaRaConfig.LAG_SNAPSHOT_MAX_TYPES.get();

        // Capture args for JSON output
        String commandArgs = "lag report " + optionsStr;

        // Report sessions pass 0 as the last argument, where watch passes its spike threshold.
        LagSession session = new LagSession(LagSession.Type.REPORT, duration, topN, maxTypes, json, dimFilter, 0);

        // The callback receives the finished session and the server. The summary is sent through
        // server.execute, so it runs on the server thread whichever thread calls back. The JSON
        // write is started separately on a CompletableFuture and its result is not awaited.
        boolean started = mgr.startSession(session, (finished, server) -> {
            // Send the summary on the server thread
            server.execute(() -> sendReportSummary(source, finished));

            // Write JSON async if requested
            if (finished.isWriteJson()) {
                // With no options the captured string is "lag report " and the trim removes the
                // trailing space.
                String args = commandArgs.trim();
                CompletableFuture.runAsync(() -> LagDiagnosticsOutput.writeReport(finished, server, args));
            }
        });

        if (!started) {
            source.m_81352_(Component.m_237113_("[Pack Master] Failed to start session."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("[Pack Master] Lag report started (" + duration + "s). Collecting tick data...")
            .m_130940_(ChatFormatting.GREEN), true);

        return 1;
    }

    // ========== SCAN CHUNKS ==========

    private static int lagScanChunks(CommandContext<CommandSourceStack> ctx, String optionsStr) {
        CommandSourceStack source = ctx.getSource();
        LagSessionManager mgr = LagSessionManager.getInstance();

        if (mgr == null) {
            source.m_81352_(Component.m_237113_("[Pack Master] Lag diagnostics not initialized."));
            return 0;
        }

        ParsedOptions opts = parseOptions(optionsStr);
        int radius = clamp(opts.getInt("radius", MellaRaConfig.LAG_CHUNK_SCAN_DEFAULT_RADIUS.get()), 1, MellaRaConfig.LAG_CHUNK_SCAN_MAX_RADIUS.get());
        int topN = clamp(opts.getInt("top", MellaRaConfig.LAG_REPORT_DEFAULT_TOP_N.get()), 1, MellaRaConfig.LAG_REPORT_MAX_TOP_N.get());
        boolean json = opts.hasFlag("json");
        int maxTypes = MellaRaConfig.LAG_SNAPSHOT_MAX_TYPES.get();

        // Get player position or world spawn
        ServerPlayer player = source.m_230896_();
        ServerLevel level;
        int centerChunkX, centerChunkZ;

        // A null player means the source is not a player, so the scan is centred on the level's
        // spawn instead of the player.
        if (player != null) {
            level = player.m_284548_();
            // Shifting right by 4 turns a block coordinate into a chunk coordinate and rounds
            // toward negative infinity: x = 37 gives chunk 2, x = -37 gives chunk -3.
            centerChunkX = player.m_20183_().m_123341_() >> 4;
            centerChunkZ = player.m_20183_().m_123343_() >> 4;
        } else {
            // Console - use world spawn
            MinecraftServer server = source.m_81377_();
            level = server.m_129783_();
            centerChunkX = level.m_220360_().m_123341_() >> 4;
            centerChunkZ = level.m_220360_().m_123343_() >> 4;
        }

        // Trimmed here, unlike in report and watch, and kept final because the async lambda below
        // captures it.
        final String commandArgs = ("lag scan chunks " + optionsStr).trim();

        // Run scan synchronously
        // The scan runs on the command thread and finishes before the summary is sent; only the
        // JSON write is moved off-thread.
        ChunkScanner.ScanResult result = ChunkScanner.scan(level, centerChunkX, centerChunkZ, radius, topN, maxTypes);

        // The scan has already finished at this point, so the summary goes out before any JSON
        // write begins; the same result object is then read by the writer.
        sendScanSummary(source, result);

        // Any mention of json counts, because hasFlag also looks in the values map: "--json",
        // "--json yes" and even "--json false" all turn JSON output on.
        if (json) {
            MinecraftServer server = source.m_81377_();
            CompletableFuture.runAsync(() -> LagDiagnosticsOutput.writeScanChunks(result, server, commandArgs));
        }

        return 1;
    }

    // ========== WATCH ==========

    private static int lagWatch(CommandContext<CommandSourceStack> ctx, String optionsStr) {
        CommandSourceStack source = ctx.getSource();
        LagSessionManager mgr = LagSessionManager.getInstance();

        if (mgr == null) {
            source.m_81352_(Component.m_237113_("[Pack Master] Lag diagnostics not initialized."));
            return 0;
        }

        if (mgr.hasActiveSession()) {
            source.m_81352_(Component.m_237113_("[Pack Master] A lag session is already active. Use '/mellara lag cancel' to stop it."));
            return 0;
        }

        // Parse options
        ParsedOptions opts = parseOptions(optionsStr);
        int duration = clamp(opts.getInt("duration", MellaRaConfig.LAG_WATCH_DEFAULT_DURATION_SECONDS.get()), 1, MellaRaConfig.LAG_WATCH_MAX_DURATION_SECONDS.get());
        // The floor comes from config but the ceiling is fixed at 1000: "--threshold-ms 5000"
        // becomes 1000. If the configured minimum is above 1000, clamp returns that minimum.
        int thresholdMs = clamp(opts.getInt("threshold-ms", MellaRaConfig.LAG_WATCH_DEFAULT_THRESHOLD_MS.get()), MellaRaConfig.LAG_WATCH_MIN_THRESHOLD_MS.get(), 1000);
        int topN = clamp(opts.getInt("top", MellaRaConfig.LAG_REPORT_DEFAULT_TOP_N.get()), 1, MellaRaConfig.LAG_REPORT_MAX_TOP_N.get());
        boolean json = opts.hasFlag("json");
        ResourceLocation dimFilter = opts.getDimension("dimension");
        int maxTypes = MellaRaConfig.LAG_SNAPSHOT_MAX_TYPES.get();

        // Capture args for JSON output
        String commandArgs = "lag watch " + optionsStr;

        // This is the only call here that passes a non-zero threshold; the value comes back as
        // getSpikeThresholdMs and is printed with %.0f.
        LagSession session = new LagSession(LagSession.Type.WATCH, duration, topN, maxTypes, json, dimFilter, thresholdMs);

        boolean started = mgr.startSession(session, (finished, server) -> {
            // Send the summary on the server thread
            server.execute(() -> sendWatchSummary(source, finished));

            // Write JSON async if requested
            if (finished.isWriteJson()) {
                String args = commandArgs.trim();
                CompletableFuture.runAsync(() -> LagDiagnosticsOutput.writeWatch(finished, server, args));
            }
        });

        if (!started) {
            source.m_81352_(Component.m_237113_("[Pack Master] Failed to start session."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("[Pack Master] Lag watch started (" + duration + "s, threshold: " + thresholdMs + "ms). Monitoring for spikes...")
            .m_130940_(ChatFormatting.GREEN), true);

        return 1;
    }

    // ========== CANCEL ==========

    private static int lagCancel(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        LagSessionManager mgr = LagSessionManager.getInstance();

        if (mgr == null) {
            source.m_81352_(Component.m_237113_("[Pack Master] Lag diagnostics not initialized."));
            return 0;
        }

        MinecraftServer server = source.m_81377_();
        // Returns the stopped session, or null when nothing was running, which is reported as a
        // failure with result 0.
        LagSession cancelled = mgr.cancelSession(server);

        if (cancelled == null) {
            source.m_81352_(Component.m_237113_("[Pack Master] No active lag session to cancel."));
            return 0;
        }

        // Elapsed seconds use integer division by 20 ticks: 59 ticks shows 2s, and anything under
        // 20 ticks shows 0s.
        source.m_288197_(() -> Component.m_237113_("[Pack Master] Lag session cancelled after " + (cancelled.getTicksElapsed() / 20) + "s.")
            .m_130940_(ChatFormatting.YELLOW), true);

        return 1;
    }

    // ========== OUTPUT HELPERS ==========

    private static void sendReportSummary(CommandSourceStack source, LagSession session) {
        source.m_288197_(() -> Component.m_237113_("[Pack Master] Lag Report Complete")
            .m_130940_(ChatFormatting.GOLD), true);

        // Stats can be null, in which case the timing lines are skipped and only the header, level
        // lines and JSON note are shown.
        TickTimeCollector.TickStats stats = session.getTickStats();
        if (stats != null) {
            source.m_288197_(() -> Component.m_237113_(String.format(
                "  Ticks: %d | Avg: %.1fms | P95: %.1fms | Max: %.1fms",
                stats.sampleTicks, stats.avgMspt, stats.p95Mspt, stats.maxMspt)).m_130940_(ChatFormatting.WHITE), false);

            // The debt line appears only when at least one tick fell behind.
            if (stats.behindTicks > 0) {
                source.m_288197_(() -> Component.m_237113_(String.format(
                    "  Behind: %d ticks (%.1fms debt)", stats.behindTicks, stats.timeDebtMs)).m_130940_(ChatFormatting.RED), false);
            }
        }

        WorldSnapshotter.WorldSnapshot snapshot = session.getEndSnapshot();
        if (snapshot != null) {
            // One gray line is printed per level held in the end snapshot, in the order the
            // snapshot lists them.
            for (WorldSnapshotter.LevelSnapshot level : snapshot.levels) {
                source.m_288197_(() -> Component.m_237113_(String.format(
                    "  %s: %d chunks, %d entities, %d BEs, %d players",
                    level.dimension, level.loadedChunks, level.totalEntities, level.totalBlockEntities, level.playerCount))
                    .m_130940_(ChatFormatting.GRAY), false);
            }
        }

        // This only echoes the session's flag; the write was started separately in the callback
        // and may still be running or may have failed.
        if (session.isWriteJson()) {
            source.m_288197_(() -> Component.m_237113_("  JSON output queued.")
                .m_130940_(ChatFormatting.AQUA), false);
        }
    }

    private static void sendScanSummary(CommandSourceStack source, ChunkScanner.ScanResult result) {
        source.m_288197_(() -> Component.m_237113_(String.format(
            "[Pack Master] Chunk Scan: %d/%d loaded in radius %d around [%d, %d]",
            result.loadedChunksScanned, result.totalChunksInRange, result.radius,
            result.centerX, result.centerZ)).m_130940_(ChatFormatting.GOLD), true);

        // Rank starts at 1 and counts in the order topChunks is already stored; no sorting is done
        // here.
        int rank = 1;
        for (ChunkScanner.ChunkScore cs : result.topChunks) {
            // The lambda needs an effectively final value, so the current rank is copied into r
            // before rank is incremented.
            int r = rank++;
            source.m_288197_(() -> Component.m_237113_(String.format(
                "  #%d [%d, %d] score=%d (E:%d BE:%d)",
                r, cs.chunkX, cs.chunkZ, cs.score, cs.entityCount, cs.blockEntityCount))
                .m_130940_(ChatFormatting.WHITE), false);
        }

        // An empty list prints just the header and this line.
        if (result.topChunks.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("  No loaded chunks with entities/BEs found.")
                .m_130940_(ChatFormatting.GRAY), false);
        }
    }

    /**
     * Prints the header, then tick stats if present, then spikes, then the JSON note, in that
     * order.
     */
    private static void sendWatchSummary(CommandSourceStack source, LagSession session) {
        source.m_288197_(() -> Component.m_237113_(String.format(
            "[Pack Master] Lag Watch Complete (%ds, threshold: %.0fms)",
            session.getDurationSeconds(), session.getSpikeThresholdMs()))
            .m_130940_(ChatFormatting.GOLD), true);

        TickTimeCollector.TickStats stats = session.getTickStats();
        if (stats != null) {
            source.m_288197_(() -> Component.m_237113_(String.format(
                "  Ticks: %d | Avg: %.1fms | P95: %.1fms | Max: %.1fms",
                stats.sampleTicks, stats.avgMspt, stats.p95Mspt, stats.maxMspt)).m_130940_(ChatFormatting.WHITE), false);
        }

        // The count covers every recorded spike, while the list below shows at most five.
        int spikeCount = session.getSpikes().size();
        if (spikeCount > 0) {
            source.m_288197_(() -> Component.m_237113_(String.format(
                "  Spikes detected: %d", spikeCount)).m_130940_(ChatFormatting.RED), false);

            // Show top 5 spikes
            session.getSpikes().stream()
                .sorted((a, b) -> Double.compare(b.mspt, a.mspt))
                .limit(5)
                .forEach(spike -> source.m_288197_(() -> Component.m_237113_(String.format(
                    "    tick %d: %.1fms", spike.tickNumber, spike.mspt)).m_130940_(ChatFormatting.YELLOW), false));
        } else {
            source.m_288197_(() -> Component.m_237113_("  No spikes detected.")
                .m_130940_(ChatFormatting.GREEN), false);
        }

        if (session.isWriteJson()) {
            source.m_288197_(() -> Component.m_237113_("  JSON output queued.")
                .m_130940_(ChatFormatting.AQUA), false);
        }
    }

    // ========== OPTION PARSING ==========

    private static class ParsedOptions {
        /**
         * values holds "--key value" pairs and flags holds bare "--key" tokens; a repeated key
         * overwrites its earlier entry in the same map.
         */
        final Map<String, String> values = new HashMap<>();
        final Map<String, Boolean> flags = new HashMap<>();

        /**
         * A missing key or text that does not parse as an int returns the default: "--top 3.5"
         * gives defaultValue. A negative number such as "-5" parses, since it does not start with
         * "--", and is then raised by the caller's clamp.
         */
        int getInt(String key, int defaultValue) {
            String val = values.get(key);
            if (val == null) return defaultValue;
            try {
                return Integer.parseInt(val);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        /**
         * True if the key was given either bare or with a value.
         */
        boolean hasFlag(String key) {
            return flags.containsKey(key) || values.containsKey(key);
        }

        @Nullable
        ResourceLocation getDimension(String key) {
            String val = values.get(key);
            if (val == null) return null;
            return ResourceLocation.m_135820_(val);
        }
    }

    /**
     * Tokens are split on runs of whitespace. A token is taken as a value whenever the next token
     * does not start with "--", so "--json extra" stores json=extra rather than a flag. Tokens
     * that are neither options nor consumed values are ignored: "foo --top 5" yields only top=5.
     */
    private static ParsedOptions parseOptions(String input) {
        ParsedOptions opts = new ParsedOptions();
        // Null or blank input returns an empty result, so every option falls back to its default.
        if (input == null || input.isBlank()) return opts;

        String[] tokens = input.trim().split("\\s+");
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (token.startsWith("--")) {
                String key = token.substring(2);
                // Check if next token is a value (doesn't start with --)
                if (i + 1 < tokens.length && !tokens[i + 1].startsWith("--")) {
                    opts.values.put(key, tokens[i + 1]);
                    // Advancing i here stops the value from being read again as a token on the
                    // next pass.
                    i++; // skip the value token
                } else {
                    // Boolean flag
                    opts.flags.put(key, true);
                }
            }
        }
        return opts;
    }

    /**
     * The minimum is applied last, so it wins when min exceeds max: clamp(5, 10, 3) = max(10,
     * min(3, 5)) = 10.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
