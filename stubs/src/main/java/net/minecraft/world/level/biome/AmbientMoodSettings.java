// Stand-in for Minecraft's AmbientMoodSettings (host, not rebuilt): plain data.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class AmbientMoodSettings {
    public Holder<SoundEvent> soundEvent;
    public int tickDelay = 6000;
    public int blockSearchExtent = 8;
    public double soundPositionOffset = 2.0;

    /**
     * Takes only the sound; Minecraft's constructor also takes the delay, search extent and
     * offset.
     */
    public AmbientMoodSettings(Holder<SoundEvent> soundEvent) {
        this.soundEvent = soundEvent;
    }

    public Holder<SoundEvent> m_263199_() {
        return soundEvent;
    }

    public int m_47403_() {
        return tickDelay;
    }

    public int m_47406_() {
        return blockSearchExtent;
    }

    public double m_47409_() {
        return soundPositionOffset;
    }
}
