// Stand-in for Minecraft's RangedAttribute (host, not rebuilt): an attribute with bounds.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    public double minValue = 0;
    public double maxValue = 1024;

    public double m_147361_() {
        return minValue;
    }

    public double m_147362_() {
        return maxValue;
    }
}
