/*
 * Ranks chunks in a square around a center chunk by how many entities and block entities they
 * hold, without changing the world. scan visits every chunk coordinate in range and skips those
 * for which the chunk lookup returns null. For each remaining chunk it counts the entities inside
 * the chunk's full-height box and the chunk's block entities, tallies both by registry type, and
 * turns the counts into a score. Chunks with a positive score are sorted, and the best topN are
 * returned in a ScanResult, each carrying its most frequent types picked by getTopN.
 */
package com.mellara.common.lag;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Read-only world chunk analyzer that queries entities by bounding box, not only ticking ones.
 * Scans loaded chunks within a specified radius of a center point, counting entities
 * and block entities per chunk, then ranks chunks by combined hotspot score.
 */
public final class ChunkScanner {

    private ChunkScanner() {}

    /** Number of most frequent types reported per chunk. */
    private static final int TOP_TYPES_PER_CHUNK = 5;

    // ---------- Result types ----------

    public static class ScanResult {
        public final String dimension;
        public final int centerX;
        public final int centerZ;
        public final int radius;
        /**
         * totalChunksInRange counts every coordinate visited, (2 * radius + 1) squared, e.g. 25
         * for radius 2; loadedChunksScanned counts only those whose lookup returned a chunk.
         */
        public final int totalChunksInRange;
        public final int loadedChunksScanned;
        /**
         * Sorted by score, highest first, with at most topN entries.
         */
        public final List<ChunkScore> topChunks;

        public ScanResult(String dimension, int centerX, int centerZ, int radius,
                          int totalChunksInRange, int loadedChunksScanned,
                          List<ChunkScore> topChunks) {
            this.dimension = dimension;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.radius = radius;
            this.totalChunksInRange = totalChunksInRange;
            this.loadedChunksScanned = loadedChunksScanned;
            this.topChunks = topChunks;
        }
    }

    public static class ChunkScore {
        public final int chunkX;
        public final int chunkZ;
        /**
         * entityCount + 3 * blockEntityCount, so 10 entities and 4 block entities give 22.
         */
        public final int score;
        public final int entityCount;
        public final int blockEntityCount;
        /**
         * Up to five entries, highest count first; types past the maxTypes cap are missing here,
         * though entityCount and blockEntityCount still include them.
         */
        public final List<WorldSnapshotter.TypeCount> topEntityTypes;
        public final List<WorldSnapshotter.TypeCount> topBlockEntityTypes;

        public ChunkScore(int chunkX, int chunkZ, int score,
                          int entityCount, int blockEntityCount,
                          List<WorldSnapshotter.TypeCount> topEntityTypes,
                          List<WorldSnapshotter.TypeCount> topBlockEntityTypes) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.score = score;
            this.entityCount = entityCount;
            this.blockEntityCount = blockEntityCount;
            this.topEntityTypes = topEntityTypes;
            this.topBlockEntityTypes = topBlockEntityTypes;
        }
    }

    // ---------- Public API ----------

    public static ScanResult scan(ServerLevel level, int centerChunkX, int centerChunkZ,
                                  int radius, int topN, int maxTypes) {
        List<ChunkScore> allScores = new ArrayList<>();
        int totalChecked = 0;
        int loadedCount = 0;

        // Iterate chunks within radius
        for (int cx = centerChunkX - radius; cx <= centerChunkX + radius; cx++) {
            for (int cz = centerChunkZ - radius; cz <= centerChunkZ + radius; cz++) {
                // Counted before the null check, so chunks that are skipped still add to
                // totalChunksInRange.
                totalChecked++;

                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                // A null chunk gets no score and does not raise loadedCount.
                if (chunk == null) continue;
                loadedCount++;

                // --- Entity count over the chunk's full-height bounding box ---
                int minX = cx << 4;
                // Shifting by 4 multiplies by 16 to give the chunk's first block coordinate; chunk
                // -3 starts at block -48, so its box spans x from -48 to -32.
                int minZ = cz << 4;
                AABB chunkBB = new AABB(
                    minX,
                    level.m_141937_(),
                    minZ,
                    minX + 16,
                    level.m_151558_(),
                    minZ + 16
                );

                // Tally entities by type, tracking at most maxTypes distinct types
                Map<String, Integer> entityTypes = new HashMap<>();
                // A one-element array lets the lambda below increment a counter, since a lambda
                // may only capture effectively final locals.
                int[] entityCountHolder = {0};
                level.m_142646_().m_142232_(chunkBB, entity -> {
                    entityCountHolder[0]++;
                    ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
                    String key = typeId != null ? typeId.toString() : entity.m_6095_().toString();
                    // Every entity is counted, but once maxTypes distinct types are in the map, a
                    // new type is left out of the tally; with maxTypes 2 and types A, B, C seen in
                    // that order, C never enters entityTypes.
                    if (entityTypes.size() < maxTypes || entityTypes.containsKey(key)) {
                        entityTypes.merge(key, 1, Integer::sum);
                    }
                });
                int entityCount = entityCountHolder[0];

                // --- Block entity count ---
                Map<String, Integer> beTypes = new HashMap<>();
                int beCount = 0;
                for (BlockEntity be : chunk.m_62954_().values()) {
                    beCount++;
                    ResourceLocation beTypeId = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_());
                    String key = beTypeId != null ? beTypeId.toString() : be.m_58903_().toString();
                    // Same cap as for entities: beCount includes every block entity, but beTypes
                    // holds at most maxTypes keys.
                    if (beTypes.size() < maxTypes || beTypes.containsKey(key)) {
                        beTypes.merge(key, 1, Integer::sum);
                    }
                }

                // --- Entity hotspot score ---
                // Block entities weigh three times as much as entities
                int score = entityCount + 3 * beCount;

                // Only keep non-empty chunks
                if (score > 0) {
                    allScores.add(new ChunkScore(
                        cx, cz, score,
                        entityCount, beCount,
                        getTopN(entityTypes, TOP_TYPES_PER_CHUNK),
                        getTopN(beTypes, TOP_TYPES_PER_CHUNK)
                    ));
                }
            }
        }

        // Sort by score descending, keep top N
        allScores.sort((a, b) -> Integer.compare(b.score, a.score));
        List<ChunkScore> topChunks = allScores.subList(0, Math.min(topN, allScores.size()));

        // The sublist is copied so the result is not a view over allScores.
        return new ScanResult(
            level.m_46472_().m_135782_().toString(),
            centerChunkX, centerChunkZ, radius,
            totalChecked, loadedCount,
            new ArrayList<>(topChunks)
        );
    }

    // ---------- Internal ----------

    private static List<WorldSnapshotter.TypeCount> getTopN(Map<String, Integer> counts, int n) {
        // This is a min-heap on count: each insert that grows it past n removes the smallest
        // count, so it ends with the n largest. With counts {a:7, b:2, c:5} and n 2, b is polled
        // and a and c remain.
        PriorityQueue<WorldSnapshotter.TypeCount> pq =
            new PriorityQueue<>(Comparator.comparingInt(a -> a.count));
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            pq.offer(new WorldSnapshotter.TypeCount(entry.getKey(), entry.getValue()));
            if (pq.size() > n) pq.poll();
        }
        List<WorldSnapshotter.TypeCount> result = new ArrayList<>(pq);
        // A heap's iteration order is not sorted, so the list is sorted here, highest count first;
        // ties have no defined order.
        result.sort((a, b) -> Integer.compare(b.count, a.count));
        return result;
    }
}
