// Stand-in for Minecraft's AttributeModifier (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public Operation operation = Operation.ADDITION;
    public double amount = 0;

    public Operation m_22217_() {
        return operation;
    }

    public double m_22218_() {
        return amount;
    }

    public enum Operation {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL
    }
}
