// Stand-in for Minecraft's AmbientAdditionsSettings (host, not rebuilt): plain data.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class AmbientAdditionsSettings {
    public Holder<SoundEvent> soundEvent;
    public double tickChance = 0.0111;

    public AmbientAdditionsSettings(Holder<SoundEvent> soundEvent, double tickChance) {
        this.soundEvent = soundEvent;
        this.tickChance = tickChance;
    }

    public Holder<SoundEvent> m_263205_() {
        return soundEvent;
    }

    public double m_47383_() {
        return tickChance;
    }
}
