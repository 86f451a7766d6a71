// Stand-in for Minecraft's TieredItem (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public Tier tier;

    public Tier m_43314_() {
        return tier;
    }
}
