// Stand-in for Minecraft's LevelEntityGetter (host, not rebuilt): entities inside a box.
package net.minecraft.world.level.entity;

import java.util.function.Consumer;
import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T> {
    void m_142232_(AABB box, Consumer<T> action);
}
