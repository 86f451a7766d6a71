// Stand-in for Minecraft's ParticleType (host, not rebuilt): named, doubles as its own options.
package net.minecraft.core.particles;

public class ParticleType<T> implements ParticleOptions {
    public String name = "minecraft:ash";

    public ParticleType(String name) {
        this.name = name;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return this;
    }

    @Override
    public String toString() {
        return name;
    }
}
