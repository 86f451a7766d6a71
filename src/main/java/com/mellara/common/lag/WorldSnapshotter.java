/*
 * Walks each server level, or only the one matching an optional dimension filter, and records
 * loaded chunk and player counts, entity and block entity totals, and the most common types of
 * each as LevelSnapshot values inside one WorldSnapshot. Entities are counted straight from the
 * level. Block entities are counted only in chunks that hold an entity or lie within view distance
 * of a player. Type tallies go into capped maps, which getTopN trims to the topN largest entries,
 * sorted by count descending.
 */
package com.mellara.common.lag;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Captures a structured snapshot of the server's world state for lag diagnosis.
 */
public final class WorldSnapshotter {

    private WorldSnapshotter() {
    }

    /**
     * One type id with its tally; getTopN orders these by count alone, so types with equal counts
     * have no set order between them.
     */
    public static class TypeCount {
        public final String type;
        public final int count;

        public TypeCount(String type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    /**
     * The totals count every entity or block entity seen, even those whose type was left out of
     * the capped tally, so the counts in the top lists can sum to less than the totals.
     */
    public static class LevelSnapshot {
        public final String dimension;
        public final int loadedChunks;
        public final int playerCount;
        public final int totalEntities;
        public final List<TypeCount> topEntities;
        public final int totalBlockEntities;
        public final List<TypeCount> topBlockEntities;

        public LevelSnapshot(String dimension, int loadedChunks, int playerCount,
                             int totalEntities, List<TypeCount> topEntities,
                             int totalBlockEntities, List<TypeCount> topBlockEntities) {
            this.dimension = dimension;
            this.loadedChunks = loadedChunks;
            this.playerCount = playerCount;
            this.totalEntities = totalEntities;
            this.topEntities = topEntities;
            this.totalBlockEntities = totalBlockEntities;
            this.topBlockEntities = topBlockEntities;
        }
    }

    public static class WorldSnapshot {
        public final List<LevelSnapshot> levels;

        public WorldSnapshot(List<LevelSnapshot> levels) {
            this.levels = levels;
        }
    }

    public static WorldSnapshot capture(MinecraftServer server, int topN, int maxTypes,
                                         @Nullable ResourceLocation dimensionFilter) {
        List<LevelSnapshot> levels = new ArrayList<>();

        // With a null filter every level is captured; with a filter that matches no level the
        // snapshot's list ends up empty.
        for (ServerLevel level : server.m_129785_()) {
            ResourceLocation dimId = level.m_46472_().m_135782_();
            if (dimensionFilter != null && !dimId.equals(dimensionFilter)) {
                continue;
            }

            int loadedChunks = level.m_7726_().m_8482_();
            int playerCount = level.m_6907_().size();

            Map<String, Integer> entityCounts = new HashMap<>();
            int totalEntities = 0;
            for (Entity entity : level.m_8583_()) {
                totalEntities++;
                ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
                String key = typeId != null ? typeId.toString() : entity.m_6095_().toString();
                // Once maxTypes distinct keys exist, new types are dropped but known ones still
                // grow: with maxTypes 2 and entities A, B, C, A the map ends as A=2, B=1 while
                // totalEntities is 4.
                if (entityCounts.size() < maxTypes || entityCounts.containsKey(key)) {
                    entityCounts.merge(key, 1, Integer::sum);
                }
            }

            Map<String, Integer> blockEntityCounts = new HashMap<>();
            int totalBlockEntities = 0;

            // Chunks to scan for block entities: those holding entities plus those within players' view distance
            Set<Long> chunksToScan = new HashSet<>();
            // Shifting a block coordinate right by 4 gives its chunk coordinate, rounding toward
            // negative infinity, so x = -1 maps to chunk -1 and x = 17 to chunk 1.
            for (Entity entity : level.m_8583_()) {
                chunksToScan.add(ChunkPos.m_45589_(entity.m_20183_().m_123341_() >> 4,
                        entity.m_20183_().m_123343_() >> 4));
            }
            for (ServerPlayer player : level.m_6907_()) {
                int pcx = player.m_20183_().m_123341_() >> 4;
                int pcz = player.m_20183_().m_123343_() >> 4;
                int viewDist = level.m_7654_().m_6846_().m_11312_();
                // Each player adds a square of (2v+1)^2 chunks around them, 441 for v = 10; the
                // set keeps overlapping squares and entity chunks from being scanned twice.
                for (int dx = -viewDist; dx <= viewDist; dx++) {
                    for (int dz = -viewDist; dz <= viewDist; dz++) {
                        chunksToScan.add(ChunkPos.m_45589_(pcx + dx, pcz + dz));
                    }
                }
            }

            for (long packed : chunksToScan) {
                int cx = ChunkPos.m_45592_(packed);
                int cz = ChunkPos.m_45602_(packed);
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                // A null chunk is skipped, so block entities are only counted in chunks that this
                // lookup returns.
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity be : chunk.m_62954_().values()) {
                    totalBlockEntities++;
                    ResourceLocation beTypeId = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_());
                    String key = beTypeId != null ? beTypeId.toString() : be.m_58903_().toString();
                    if (blockEntityCounts.size() < maxTypes || blockEntityCounts.containsKey(key)) {
                        blockEntityCounts.merge(key, 1, Integer::sum);
                    }
                }
            }

            List<TypeCount> topEntities = getTopN(entityCounts, topN);
            List<TypeCount> topBlockEntities = getTopN(blockEntityCounts, topN);

            levels.add(new LevelSnapshot(dimId.toString(), loadedChunks, playerCount,
                    totalEntities, topEntities, totalBlockEntities, topBlockEntities));
        }

        return new WorldSnapshot(levels);
    }

    private static List<TypeCount> getTopN(Map<String, Integer> counts, int limit) {
        // The queue is a min-heap on count, so polling whenever it grows past limit drops the
        // smallest entry and keeps the largest ones.
        PriorityQueue<TypeCount> pq = new PriorityQueue<>(Comparator.comparingInt(tc -> tc.count));
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            pq.offer(new TypeCount(entry.getKey(), entry.getValue()));
            // Trace with {a=5, b=2, c=9} and limit 2: after c is offered the size is 3, b is
            // polled, and the sorted result is c=9, a=5; a limit of zero or less leaves the list
            // empty.
            if (pq.size() > limit) {
                pq.poll();
            }
        }
        List<TypeCount> result = new ArrayList<>(pq);
        result.sort((a, b) -> Integer.compare(b.count, a.count));
        return result;
    }
}
