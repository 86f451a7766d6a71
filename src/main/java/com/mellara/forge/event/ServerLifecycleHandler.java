/*
 * Ties setup and teardown to the server lifecycle events. Starting registers dumpers and auditors
 * once per process. Started clears the game data index, recreates the lag session manager, starts
 * the HTTP server and, if configured, runs a full dump and then an audit on the common fork-join
 * pool. Stopping stops the HTTP server and lag manager and clears the index again.
 */
package com.mellara.forge.event;

import com.mellara.MellaRa;
import com.mellara.common.analysis.GameDataIndex;
import com.mellara.common.audit.AuditEngine;
import com.mellara.common.audit.AuditReport;
import com.mellara.common.audit.AuditResult;
import com.mellara.common.audit.Auditor;
import com.mellara.common.config.MellaRaConfig;
import com.mellara.common.dump.DumpRequest;
import com.mellara.common.dump.DumpRunner;
import com.mellara.common.http.MellaRaHttpServer;
import com.mellara.common.lag.LagSessionManager;
import com.mellara.forge.AuditorRegistration;
import com.mellara.forge.DumperRegistration;
import com.mellara.forge.command.AuditCommands;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Handles server lifecycle events for MellaRa.
 * Starts the HTTP server, invalidates the GameDataIndex, and optionally auto-dumps and auto-audits.
 */
public class ServerLifecycleHandler {
    /**
     * Static, so the guard is shared by all instances and holds across repeated server starts in
     * one JVM; nothing resets them, not even onServerStopping.
     */
    private static boolean dumpersRegistered = false;
    private static boolean auditorsRegistered = false;

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Register all dumpers and auditors when server starts
        if (!dumpersRegistered) {
            DumperRegistration.registerAll();
            dumpersRegistered = true;
            MellaRa.LOGGER.info("Registered all dataset dumpers");
        }
        if (!auditorsRegistered) {
            AuditorRegistration.registerAll();
            auditorsRegistered = true;
            MellaRa.LOGGER.info("Registered all auditors");
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Invalidate GameDataIndex on fresh server start
        GameDataIndex.invalidate();

        // Initialize LagSessionManager (idempotent — safe to call again)
        if (LagSessionManager.getInstance() != null) {
            // Shutting down first replaces a manager left from an earlier start, so the configured
            // ring buffer size is applied again on each start.
            LagSessionManager.shutdown(); // clean up any stale instance
        }
        LagSessionManager.initialize(MellaRaConfig.LAG_RING_BUFFER_SIZE_TICKS.get());

        // Start HTTP server on port 9847
        MellaRaHttpServer.start(event.getServer(), 9847);

        MinecraftServer server = event.getServer();

        // Execute auto-dump if enabled
        CompletableFuture<Void> dumpFuture;
        // runAsync without an executor runs the dump on the common fork-join pool, so
        // onServerStarted returns without waiting for it.
        if (MellaRaConfig.DUMP_ON_WORLD_LOAD.get()) {
            MellaRa.LOGGER.info("dump_on_world_load is enabled, starting automatic dump...");
            dumpFuture = CompletableFuture.runAsync(() -> {
                try {
                    DumpRequest request = DumpRequest.builder().dumpAll(true).build();
                    Path gameDir = server.m_6237_().toPath();
                    DumpRunner.DumpRunResult result = DumpRunner.execute(request, server, gameDir);
                    MellaRa.LOGGER.info("Auto-dump complete: {} entries, {} files in {}ms",
                        result.getTotalEntries(), result.getTotalFiles(), result.getTotalDurationMs());
                } catch (Exception e) {
                    // The exception is caught inside the task, so dumpFuture always completes
                    // normally and the audit chained below still runs after a failed dump.
                    MellaRa.LOGGER.error("Auto-dump failed", e);
                }
            });
        } else {
            // An already completed future keeps the audit chain the same either way; thenRunAsync
            // then starts the audit at once.
            dumpFuture = CompletableFuture.completedFuture(null);
        }

        // Execute auto-audit if enabled (runs after dump completes)
        if (MellaRaConfig.AUDIT_ON_WORLD_LOAD.get()) {
            MellaRa.LOGGER.info("audit_on_world_load is enabled, scheduling automatic audit...");
            dumpFuture.thenRunAsync(() -> {
                try {
                    List<Auditor> auditors =
                        AuditCommands.resolveAuditors(List.of());
                    // When resolveAuditors returns no auditors for the empty list, the task ends
                    // without running or writing an audit.
                    if (auditors.isEmpty()) return;

                    String version = AuditCommands.getModVersion();
                    AuditEngine engine = new AuditEngine(version, auditors);
                    Path gameDir = server.m_6237_().toPath();

                    AuditResult result = engine.runAll(gameDir);
                    Path outputRoot = gameDir.resolve(MellaRaConfig.OUTPUT_ROOT.get());
                    AuditReport.write(result, outputRoot);

                    MellaRa.LOGGER.info("Auto-audit complete: {} errors, {} warnings, {} info",
                        result.totalErrors(), result.totalWarnings(), result.totalInfos());
                } catch (Exception e) {
                    MellaRa.LOGGER.error("Auto-audit failed", e);
                }
            });
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // The index is cleared here as well as on start, so its data is dropped when this server
        // stops.
        MellaRaHttpServer.stop();
        LagSessionManager.shutdown();
        GameDataIndex.invalidate();
    }
}
