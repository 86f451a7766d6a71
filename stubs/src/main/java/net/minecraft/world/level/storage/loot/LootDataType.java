// Stand-in for Minecraft's LootDataType (host, not rebuilt): the kinds of loot data.
package net.minecraft.world.level.storage.loot;

public class LootDataType<T> {
    public static final LootDataType<LootTable> f_278413_ = new LootDataType<>("loot_tables");

    public String directory;

    public LootDataType(String directory) {
        this.directory = directory;
    }

    @Override
    public String toString() {
        return directory;
    }
}
