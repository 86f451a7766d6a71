// Stand-in for Minecraft's MobSpawnSettings (host, not rebuilt): spawn lists by mob category.
package net.minecraft.world.level.biome;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    public float creatureProbability = 0.1F;
    public Map<MobCategory, WeightedRandomList<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public float m_48344_() {
        return creatureProbability;
    }

    /**
     * A missing category stores a new empty list here; Minecraft returns a shared empty list and
     * stores nothing.
     */
    public WeightedRandomList<SpawnerData> m_151798_(MobCategory category) {
        return spawners.computeIfAbsent(category, c -> new WeightedRandomList<>());
    }

    public static class SpawnerData {
        public EntityType<?> f_48404_;
        public int f_48405_;
        public int f_48406_;
        public Weight weight;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            f_48404_ = type;
            this.weight = new Weight(weight);
            f_48405_ = minCount;
            f_48406_ = maxCount;
        }

        public Weight m_142631_() {
            return weight;
        }
    }
}
