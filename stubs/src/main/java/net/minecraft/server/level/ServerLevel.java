// Stand-in for Minecraft's ServerLevel (host, not rebuilt): a dimension's loaded chunks, entities and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.LevelEntityGetter;

/**
 * Entities in a box are matched here by block position, offset to the block's horizontal centre,
 * where Minecraft tests bounding boxes; the shared spawn is a settable field starting at 0, 64, 0.
 */
public class ServerLevel extends Level {
    public MinecraftServer server;
    public ResourceKey<Level> dimension;
    public DimensionType dimensionType;
    public BlockPos spawnPos = new BlockPos(0, 64, 0);
    public List<Entity> entities = new ArrayList<>();
    public List<ServerPlayer> players = new ArrayList<>();
    /** Loaded chunks by {@code ChunkPos.m_45589_(x, z)}; each chunk holds its block entities. */
    public Map<Long, LevelChunk> chunks = new HashMap<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType) {
        this.server = server;
        this.dimension = dimension;
        this.dimensionType = dimensionType;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public List<ServerPlayer> m_6907_() {
        return players;
    }

    public Iterable<Entity> m_8583_() {
        return entities;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionType m_6042_() {
        return dimensionType;
    }

    public int m_141937_() {
        return dimensionType.f_156647_();
    }

    public int m_151558_() {
        return dimensionType.f_156647_() + dimensionType.f_156648_();
    }

    public LevelEntityGetter<Entity> m_142646_() {
        return (box, action) -> {
            for (Entity entity : entities) {
                BlockPos pos = entity.m_20183_();
                if (box.contains(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5)) action.accept(entity);
            }
        };
    }

    public BlockPos m_220360_() {
        return spawnPos;
    }
}
