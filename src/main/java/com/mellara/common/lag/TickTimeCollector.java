package com.mellara.common.lag;

import com.google.gson.JsonObject;

import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * Ring buffer of the most recent tick times in milliseconds. Written on the server thread, read by
 * commands and the HTTP server.
 */
public class TickTimeCollector {

    /** Budget of one tick at 20 ticks a second. */
    private static final double TICK_BUDGET_MS = 50.0;

    /**
     * Capacity must be at least 1, because a zero-length buffer fails on the first record.
     */
    private final double[] buffer;
    /**
     * The slot the next sample goes into. Once the buffer is full, this slot holds the oldest
     * sample.
     */
    private int next;
    private int size;

    public TickTimeCollector(int capacity) {
        this.buffer = new double[capacity];
    }

    /**
     * With capacity 3, the fourth sample overwrites slot 0, next becomes 1 and size stays 3.
     */
    public synchronized void record(double mspt) {
        buffer[next] = mspt;
        next = (next + 1) % buffer.length;
        if (size < buffer.length) size++;
    }

    /** Stats over the buffered ticks, or null while none was recorded. */
    @Nullable
    public synchronized TickStats computeStats() {
        // Until the buffer wraps, the samples are its first size slots; order does not matter.
        return TickStats.of(buffer, size);
    }

    /**
     * A snapshot: its values do not change when later ticks are recorded.
     */
    public static class TickStats {
        public final int sampleTicks;
        public final double avgMspt;
        public final double p95Mspt;
        public final double maxMspt;
        /** Ticks over the 50 ms budget. */
        public final int behindTicks;
        /** Time of the behind ticks over the budget, summed. */
        public final double timeDebtMs;

        private TickStats(int sampleTicks, double avgMspt, double p95Mspt, double maxMspt,
                          int behindTicks, double timeDebtMs) {
            this.sampleTicks = sampleTicks;
            this.avgMspt = avgMspt;
            this.p95Mspt = p95Mspt;
            this.maxMspt = maxMspt;
            this.behindTicks = behindTicks;
            this.timeDebtMs = timeDebtMs;
        }

        /** The stats as the lag files and the HTTP API write them. */
        public JsonObject toJson() {
            JsonObject s = new JsonObject();
            s.addProperty("sample_ticks", sampleTicks);
            s.addProperty("avg_mspt", avgMspt);
            s.addProperty("p95_mspt", p95Mspt);
            s.addProperty("max_mspt", maxMspt);
            s.addProperty("behind_ticks", behindTicks);
            s.addProperty("time_debt_ms", timeDebtMs);
            return s;
        }

        /** Stats over the first count values, or null when count is 0. */
        @Nullable
        static TickStats of(double[] values, int count) {
            if (count == 0) return null;
            // Sorting a copy keeps the ring buffer's slot order, which next depends on.
            double[] sorted = Arrays.copyOf(values, count);
            Arrays.sort(sorted);
            double sum = 0;
            double debt = 0;
            int behind = 0;
            for (double v : sorted) {
                sum += v;
                // Only ticks strictly over the budget count. A 50.0 ms tick is not behind; a 62.5
                // ms tick adds 12.5 ms of debt.
                if (v > TICK_BUDGET_MS) {
                    behind++;
                    debt += v - TICK_BUDGET_MS;
                }
            }
            // Nearest-rank percentile: the smallest value with at least 95% of samples at or below it.
            double p95 = sorted[(int) Math.ceil(count * 0.95) - 1];
            // After the ascending sort the last value is the maximum. For 10 samples the p95 index
            // is ceil(9.5) - 1 = 9, the maximum too; for 1 sample it is index 0.
            return new TickStats(count, sum / count, p95, sorted[count - 1], behind, debt);
        }
    }
}
