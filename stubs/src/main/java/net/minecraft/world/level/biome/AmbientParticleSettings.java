// Stand-in for Minecraft's AmbientParticleSettings (host, not rebuilt): plain data.
package net.minecraft.world.level.biome;

import net.minecraft.core.particles.ParticleOptions;

public class AmbientParticleSettings {
    public ParticleOptions options;
    public float probability = 0.01F;

    public AmbientParticleSettings(ParticleOptions options, float probability) {
        this.options = options;
        this.probability = probability;
    }

    public ParticleOptions m_47419_() {
        return options;
    }
}
