// Stand-in for Minecraft's Music (host, not rebuilt): plain data.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class Music {
    public Holder<SoundEvent> event;
    public int minDelay = 12000;
    public int maxDelay = 24000;
    public boolean replaceCurrentMusic;

    public Music(Holder<SoundEvent> event) {
        this.event = event;
    }

    public Holder<SoundEvent> m_263193_() {
        return event;
    }
}
