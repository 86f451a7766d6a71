// Stand-in for Minecraft's Criterion (host, not rebuilt): holds a trigger instance.
package net.minecraft.advancements;

public class Criterion {
    public CriterionTriggerInstance trigger;

    public Criterion(CriterionTriggerInstance trigger) {
        this.trigger = trigger;
    }

    public CriterionTriggerInstance m_11416_() {
        return trigger;
    }
}
