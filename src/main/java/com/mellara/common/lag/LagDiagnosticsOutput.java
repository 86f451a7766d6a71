package com.mellara.common.lag;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mellara.MellaRa;
import com.mellara.common.config.MellaRaConfig;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.StableJson;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

/**
 * Writes lag sessions and chunk scans as JSON under {@code <output_root>/lag/}. Runs off the server
 * thread, so failures are logged, not thrown.
 */
public final class LagDiagnosticsOutput {

    /**
     * The name uses UTC to the second. Two writes of one kind in the same second share a file
     * name, and the later one replaces the earlier.
     */
    private static final DateTimeFormatter FILE_TIME =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").withZone(ZoneOffset.UTC);

    private LagDiagnosticsOutput() {
    }

    public static void writeReport(LagSession session, MinecraftServer server, String args) {
        // The body is built lazily inside write, so exceptions while building it are caught and
        // logged too.
        write(server, "report", args, () -> sessionJson(session));
    }

    public static void writeWatch(LagSession session, MinecraftServer server, String args) {
        write(server, "watch", args, () -> {
            JsonObject root = sessionJson(session);
            // threshold_ms is written even when no spike was recorded.
            root.addProperty("threshold_ms", session.getSpikeThresholdMs());
            JsonArray spikes = new JsonArray();
            for (LagSession.Spike spike : session.getSpikes()) {
                JsonObject s = new JsonObject();
                // tick is 1-based within the session, not the server's tick count.
                s.addProperty("tick", spike.tickNumber);
                s.addProperty("mspt", spike.mspt);
                spikes.add(s);
            }
            root.add("spikes", spikes);
            return root;
        });
    }

    public static void writeScanChunks(ChunkScanner.ScanResult result, MinecraftServer server, String args) {
        write(server, "scan_chunks", args, () -> {
            JsonObject root = new JsonObject();
            root.addProperty("dimension", result.dimension);
            root.addProperty("center_chunk_x", result.centerX);
            root.addProperty("center_chunk_z", result.centerZ);
            root.addProperty("radius", result.radius);
            root.addProperty("total_chunks_in_range", result.totalChunksInRange);
            root.addProperty("loaded_chunks_scanned", result.loadedChunksScanned);
            JsonArray chunks = new JsonArray();
            for (ChunkScanner.ChunkScore cs : result.topChunks) {
                JsonObject c = new JsonObject();
                c.addProperty("chunk_x", cs.chunkX);
                c.addProperty("chunk_z", cs.chunkZ);
                c.addProperty("score", cs.score);
                c.addProperty("entities", cs.entityCount);
                c.addProperty("block_entities", cs.blockEntityCount);
                c.add("top_entity_types", typeCounts(cs.topEntityTypes));
                c.add("top_block_entity_types", typeCounts(cs.topBlockEntityTypes));
                chunks.add(c);
            }
            root.add("top_chunks", chunks);
            return root;
        });
    }

    private static JsonObject sessionJson(LagSession session) {
        JsonObject root = new JsonObject();
        root.addProperty("duration_seconds", session.getDurationSeconds());
        root.addProperty("ticks_elapsed", session.getTicksElapsed());
        TickTimeCollector.TickStats stats = session.getTickStats();
        // tick_stats is left out entirely, not written as null, when no tick was sampled.
        if (stats != null) {
            root.add("tick_stats", stats.toJson());
        }
        // A snapshot not yet taken is written as JSON null. For example, a session that has not
        // finished has no end_snapshot.
        root.add("start_snapshot", snapshotJson(session.getStartSnapshot()));
        root.add("end_snapshot", snapshotJson(session.getEndSnapshot()));
        return root;
    }

    private static JsonElement snapshotJson(@Nullable WorldSnapshotter.WorldSnapshot snapshot) {
        if (snapshot == null) return JsonNull.INSTANCE;
        JsonArray levels = new JsonArray();
        // There is one entry per captured level, in the snapshot's order.
        for (WorldSnapshotter.LevelSnapshot level : snapshot.levels) {
            JsonObject l = new JsonObject();
            l.addProperty("dimension", level.dimension);
            l.addProperty("loaded_chunks", level.loadedChunks);
            l.addProperty("players", level.playerCount);
            l.addProperty("entities", level.totalEntities);
            l.add("top_entities", typeCounts(level.topEntities));
            l.addProperty("block_entities", level.totalBlockEntities);
            l.add("top_block_entities", typeCounts(level.topBlockEntities));
            levels.add(l);
        }
        return levels;
    }

    /**
     * The given order is kept, so any ranking made by the scanner or snapshotter carries into the
     * file.
     */
    private static JsonArray typeCounts(List<WorldSnapshotter.TypeCount> counts) {
        JsonArray arr = new JsonArray();
        for (WorldSnapshotter.TypeCount tc : counts) {
            JsonObject o = new JsonObject();
            o.addProperty("type", tc.type);
            o.addProperty("count", tc.count);
            arr.add(o);
        }
        return arr;
    }

    /** Adds the command and time, then writes {@code lag/<kind>_<yyyyMMdd_HHmmss>.json}. */
    private static void write(MinecraftServer server, String kind, String args, Supplier<JsonObject> body) {
        try {
            // One Instant serves both the timestamp field and the file name, so the two always
            // match.
            Instant now = Instant.now();
            // The body is built first, so command and timestamp replace any fields of the same
            // name it added.
            JsonObject root = body.get();
            root.addProperty("command", args);
            root.addProperty("timestamp", now.toString());
            Path path = server.m_6237_().toPath().resolve(MellaRaConfig.OUTPUT_ROOT.get())
                    .resolve("lag").resolve(kind + "_" + FILE_TIME.format(now) + ".json");
            // Honours the pretty_json setting, unlike the always pretty-printed audit diff.
            AtomicFileWriter.write(path, StableJson.toStableJson(root, MellaRaConfig.PRETTY_JSON.get()));
            MellaRa.LOGGER.info("Lag {} written to {}", kind, path);
        } catch (Exception e) {
            MellaRa.LOGGER.error("Failed to write lag {} output", kind, e);
        }
    }
}
