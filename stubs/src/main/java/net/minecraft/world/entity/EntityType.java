// Stand-in for Minecraft's EntityType (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The description here is a literal of the name field, where Minecraft gives a translatable
 * component from the description id.
 */
public class EntityType<T> {
    public String name = "";
    public MobCategory category = MobCategory.MISC;
    public boolean summonable = true;
    public boolean fireImmune = false;
    public boolean serializable = true;
    public float width = 0.6f;
    public float height = 1.8f;
    public ResourceLocation lootTable;
    public int clientTrackingRange = 5;
    public int updateInterval = 3;

    public Component m_20676_() {
        return Component.m_237113_(name);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public boolean m_20654_() {
        return summonable;
    }

    public boolean m_20672_() {
        return fireImmune;
    }

    public boolean m_20584_() {
        return serializable;
    }

    public float m_20678_() {
        return width;
    }

    public float m_20679_() {
        return height;
    }

    public ResourceLocation m_20677_() {
        return lootTable;
    }

    public int m_20681_() {
        return clientTrackingRange;
    }

    public int m_20682_() {
        return updateInterval;
    }

    public String m_147048_() {
        return ForgeRegistries.ENTITY_TYPES.getKey(this).m_135815_();
    }
}
