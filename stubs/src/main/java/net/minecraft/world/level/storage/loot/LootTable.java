// Stand-in for Minecraft's LootTable (host, not rebuilt): plain data that Gson can write.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTable {
    public String type = "chest";
    public List<Object> pools = new ArrayList<>();

    public LootContextParamSet m_79122_() {
        // Builds a new set on each call from the type name; Minecraft returns the table's stored
        // set.
        return new LootContextParamSet(type);
    }
}
