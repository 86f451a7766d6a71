// Stand-in for Minecraft's AttributeSupplier (host, not rebuilt): base values by attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    public Map<Attribute, Double> baseValues = new LinkedHashMap<>();

    public boolean m_22258_(Attribute attribute) {
        return baseValues.containsKey(attribute);
    }

    /**
     * A missing attribute throws NullPointerException here; Minecraft throws
     * IllegalArgumentException.
     */
    public double m_22253_(Attribute attribute) {
        return baseValues.get(attribute);
    }
}
