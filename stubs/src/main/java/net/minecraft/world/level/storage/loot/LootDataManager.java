// Stand-in for Minecraft's LootDataManager (host, not rebuilt): loot tables by id.
package net.minecraft.world.level.storage.loot;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class LootDataManager {
    public Map<ResourceLocation, LootTable> tables = new LinkedHashMap<>();

    public Collection<ResourceLocation> m_278706_(LootDataType<?> type) {
        return type == LootDataType.f_278413_ ? tables.keySet() : List.of();
    }

    public LootTable m_278676_(ResourceLocation id) {
        // An unknown id gives a new chest table here; Minecraft gives its shared empty table.
        return tables.getOrDefault(id, new LootTable());
    }
}
