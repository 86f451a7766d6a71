package com.mellara.common.lag;

import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

/**
 * Times every server tick into the ring buffer and drives the one lag session that may run at a
 * time. Exists between server start and stop.
 */
public class LagSessionManager {

    /**
     * volatile so a manager set or cleared on one thread is seen by commands and the HTTP server
     * on other threads.
     */
    private static volatile LagSessionManager instance;

    private final TickTimeCollector collector;
    /** Set at tick START, read at END; server thread only. Negative when no START was seen. */
    private long tickStartNanos = -1;
    @Nullable
    private LagSession activeSession;
    @Nullable
    private BiConsumer<LagSession, MinecraftServer> onComplete;

    private LagSessionManager(int ringBufferTicks) {
        this.collector = new TickTimeCollector(ringBufferTicks);
    }

    /**
     * Replaces any earlier manager, dropping its tick history and its running session without a
     * callback.
     */
    public static void initialize(int ringBufferTicks) {
        instance = new LagSessionManager(ringBufferTicks);
    }

    /** The manager, or null before server start and after stop. */
    @Nullable
    public static LagSessionManager getInstance() {
        return instance;
    }

    /** Drops the manager; a running session ends without its callback. */
    public static void shutdown() {
        instance = null;
    }

    public TickTimeCollector getCollector() {
        return collector;
    }

    public void onServerTickStart() {
        tickStartNanos = System.nanoTime();
    }

    public void onServerTickEnd(MinecraftServer server) {
        // An END without its START (the manager was created mid-tick) is not timed.
        if (tickStartNanos < 0) return;
        // Nanoseconds to milliseconds: 62,500,000 ns gives 62.5 ms.
        double mspt = (System.nanoTime() - tickStartNanos) / 1_000_000.0;
        // Cleared first, so a second END with no new START is skipped rather than timed from the
        // old start.
        tickStartNanos = -1;
        collector.record(mspt);

        LagSession finished;
        BiConsumer<LagSession, MinecraftServer> callback;
        // Session and callback are read and cleared together under the lock, so a concurrent start
        // or cancel never sees half of the hand-over, and the callback runs at most once.
        synchronized (this) {
            // onTick returning true ends the session; false keeps it running.
            if (activeSession == null || !activeSession.onTick(server, mspt)) return;
            finished = activeSession;
            callback = onComplete;
            activeSession = null;
            onComplete = null;
        }
        // The slot is already free when the callback runs, on the server thread.
        callback.accept(finished, server);
    }

    public synchronized boolean hasActiveSession() {
        return activeSession != null;
    }

    /** Starts the session, or returns false while another one runs. */
    public synchronized boolean startSession(LagSession session,
                                             BiConsumer<LagSession, MinecraftServer> onComplete) {
        if (activeSession != null) return false;
        this.activeSession = session;
        this.onComplete = onComplete;
        return true;
    }

    /** Clears the running session without its callback and returns it, or null when none runs. */
    @Nullable
    public synchronized LagSession cancelSession(MinecraftServer server) {
        LagSession cancelled = activeSession;
        activeSession = null;
        onComplete = null;
        return cancelled;
    }
}
