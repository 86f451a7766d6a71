// Stand-in for Minecraft's LootContextParamSet (host, not rebuilt): a named parameter set.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
    public String name;

    public LootContextParamSet(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "LootContextParamSet{" + name + "}";
    }
}
