// Stand-in for Minecraft's SpawnEggItem (host, not rebuilt): each egg made is found again by its entity type.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;

/**
 * Type lookup ignores its tag argument here; Minecraft first reads an entity id stored in the tag.
 */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new HashMap<>();

    public final EntityType<?> type;
    public final int backgroundColor;
    public final int highlightColor;

    public SpawnEggItem(EntityType<?> type, int backgroundColor, int highlightColor) {
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
        BY_TYPE.put(type, this);
    }

    public static SpawnEggItem m_43213_(EntityType<?> type) {
        return BY_TYPE.get(type);
    }

    public EntityType<?> m_43228_(CompoundTag tag) {
        return type;
    }

    public int m_43211_(int tint) {
        return tint == 0 ? backgroundColor : highlightColor;
    }
}
