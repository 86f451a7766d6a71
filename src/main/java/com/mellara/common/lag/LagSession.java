package com.mellara.common.lag;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * One lag report or watch: its options and what it collected over its ticks. Filled on the server
 * thread by LagSessionManager, read once it has ended.
 */
public class LagSession {

    public enum Type { REPORT, WATCH }

    /** A tick of a watch session that took longer than the threshold. */
    public static class Spike {
        /** 1-based tick of the session. */
        public final int tickNumber;
        public final double mspt;

        Spike(int tickNumber, double mspt) {
            this.tickNumber = tickNumber;
            this.mspt = mspt;
        }
    }

    private final Type type;
    private final int durationSeconds;
    private final int topN;
    private final int maxTypes;
    private final boolean writeJson;
    @Nullable
    private final ResourceLocation dimensionFilter;
    private final double spikeThresholdMs;
    /** Tick times in ms, one slot per tick of the duration at 20 ticks a second. */
    private final double[] tickTimes;
    private final List<Spike> spikes = new ArrayList<>();
    private int ticksElapsed;
    private WorldSnapshotter.WorldSnapshot startSnapshot;
    private WorldSnapshotter.WorldSnapshot endSnapshot;

    public LagSession(Type type, int durationSeconds, int topN, int maxTypes, boolean writeJson,
                      @Nullable ResourceLocation dimensionFilter, int spikeThresholdMs) {
        this.type = type;
        this.durationSeconds = durationSeconds;
        this.topN = topN;
        this.maxTypes = maxTypes;
        this.writeJson = writeJson;
        this.dimensionFilter = dimensionFilter;
        // The int threshold is stored as a double, so the spike test compares doubles.
        this.spikeThresholdMs = spikeThresholdMs;
        // One slot per tick: 30 seconds gives 600 slots, and the session ends after exactly that
        // many ticks.
        this.tickTimes = new double[durationSeconds * 20];
    }

    /**
     * Records one tick, snapshotting the world at the first and last; returns true when the
     * duration is reached.
     */
    boolean onTick(MinecraftServer server, double mspt) {
        // The start snapshot is taken on the first call, before that tick is recorded.
        if (ticksElapsed == 0) {
            startSnapshot = WorldSnapshotter.capture(server, topN, maxTypes, dimensionFilter);
        }
        // Post-increment stores at the old index and then counts the tick, so the spike below gets
        // the 1-based tick number.
        tickTimes[ticksElapsed++] = mspt;
        // The test is strictly greater, so a tick equal to the threshold is no spike. Report
        // sessions never record spikes.
        if (type == Type.WATCH && mspt > spikeThresholdMs) {
            spikes.add(new Spike(ticksElapsed, mspt));
        }
        // The end snapshot is taken once, on the tick that fills the last slot.
        if (ticksElapsed < tickTimes.length) return false;
        endSnapshot = WorldSnapshotter.capture(server, topN, maxTypes, dimensionFilter);
        return true;
    }

    public boolean isWriteJson() {
        return writeJson;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public int getTicksElapsed() {
        return ticksElapsed;
    }

    public double getSpikeThresholdMs() {
        return spikeThresholdMs;
    }

    /** Stats over the session's own ticks, or null while none was sampled. */
    @Nullable
    public TickTimeCollector.TickStats getTickStats() {
        // The whole array is passed together with the filled count, ticksElapsed.
        return TickTimeCollector.TickStats.of(tickTimes, ticksElapsed);
    }

    @Nullable
    public WorldSnapshotter.WorldSnapshot getStartSnapshot() {
        return startSnapshot;
    }

    @Nullable
    public WorldSnapshotter.WorldSnapshot getEndSnapshot() {
        return endSnapshot;
    }

    public List<Spike> getSpikes() {
        // Returns the live list, not a copy.
        return spikes;
    }
}
