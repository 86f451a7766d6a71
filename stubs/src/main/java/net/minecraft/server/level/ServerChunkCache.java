// Stand-in for Minecraft's ServerChunkCache (host, not rebuilt): answers from the level's loaded chunks.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public int m_8482_() {
        return level.chunks.size();
    }

    public LevelChunk m_7131_(int x, int z) {
        return level.chunks.get(ChunkPos.m_45589_(x, z));
    }
}
