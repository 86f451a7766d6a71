// Stand-in for Minecraft's SoundEvent (host, not rebuilt): plain data.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    public ResourceLocation location;
    public Float fixedRange;

    public SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation m_11660_() {
        return location;
    }

    public float m_215668_(float volume) {
        return fixedRange != null ? fixedRange : (volume > 1.0F ? 16.0F * volume : 16.0F);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
