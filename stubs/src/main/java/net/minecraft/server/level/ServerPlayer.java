// Stand-in for Minecraft's ServerPlayer (host, not rebuilt): an entity in a level.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    public ServerLevel level;

    public ServerLevel m_284548_() {
        return level;
    }
}
