// Stand-in for Minecraft's BiomeSpecialEffects (host, not rebuilt): plain data.
package net.minecraft.world.level.biome;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;

public class BiomeSpecialEffects {
    /**
     * The colours start with fixed values here, whereas Minecraft's builder throws if the fog,
     * water, water fog or sky colour is unset.
     */
    public int fogColor = 12638463;
    public int waterColor = 4159204;
    public int waterFogColor = 329011;
    public int skyColor = 7907327;
    public Optional<Integer> foliageColorOverride = Optional.empty();
    public Optional<Integer> grassColorOverride = Optional.empty();
    public GrassColorModifier grassColorModifier = GrassColorModifier.NONE;
    public Optional<AmbientParticleSettings> ambientParticleSettings = Optional.empty();
    public Optional<Holder<SoundEvent>> ambientLoopSoundEvent = Optional.empty();
    public Optional<AmbientMoodSettings> ambientMoodSettings = Optional.empty();
    public Optional<AmbientAdditionsSettings> ambientAdditionsSettings = Optional.empty();
    public Optional<Music> backgroundMusic = Optional.empty();

    public int m_47967_() {
        return fogColor;
    }

    public int m_47972_() {
        return waterColor;
    }

    public int m_47975_() {
        return waterFogColor;
    }

    public int m_47978_() {
        return skyColor;
    }

    public Optional<Integer> m_47981_() {
        return foliageColorOverride;
    }

    public Optional<Integer> m_47984_() {
        return grassColorOverride;
    }

    public GrassColorModifier m_47987_() {
        return grassColorModifier;
    }

    public Optional<AmbientParticleSettings> m_47990_() {
        return ambientParticleSettings;
    }

    public Optional<Holder<SoundEvent>> m_47993_() {
        return ambientLoopSoundEvent;
    }

    public Optional<AmbientMoodSettings> m_47996_() {
        return ambientMoodSettings;
    }

    public Optional<AmbientAdditionsSettings> m_47999_() {
        return ambientAdditionsSettings;
    }

    public Optional<Music> m_48002_() {
        return backgroundMusic;
    }

    public enum GrassColorModifier {
        NONE, DARK_FOREST, SWAMP
    }
}
