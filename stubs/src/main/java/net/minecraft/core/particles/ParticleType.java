// Stand-in for Minecraft's ParticleType (host, not rebuilt): found by its registry id, doubles as its own options.
package net.minecraft.core.particles;

public class ParticleType<T> implements ParticleOptions {
    @Override
    public ParticleType<?> m_6012_() {
        return this;
    }
}
