// Stand-in for Minecraft's Attribute (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    public String descriptionId = "";
    public double defaultValue = 0;
    public boolean clientSyncable = false;

    public double m_22082_() {
        return defaultValue;
    }

    public boolean m_22086_() {
        return clientSyncable;
    }

    public String m_22087_() {
        return descriptionId;
    }
}
