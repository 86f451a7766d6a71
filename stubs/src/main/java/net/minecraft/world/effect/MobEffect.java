// Stand-in for Minecraft's MobEffect (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

/**
 * The display name is a literal of the name field here, not Minecraft's translation of the
 * description id.
 */
public class MobEffect {
    public String descriptionId = "";
    public String name = "";
    public MobEffectCategory category = MobEffectCategory.NEUTRAL;
    public int color = 0;
    public boolean instantenous = false;

    public String m_19481_() {
        return descriptionId;
    }

    public Component m_19482_() {
        return Component.m_237113_(name);
    }

    public MobEffectCategory m_19483_() {
        return category;
    }

    public int m_19484_() {
        return color;
    }

    public boolean m_8093_() {
        return instantenous;
    }

    public boolean m_19486_() {
        return category == MobEffectCategory.BENEFICIAL;
    }
}
