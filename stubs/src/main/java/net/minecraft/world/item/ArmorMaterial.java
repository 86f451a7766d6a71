// Stand-in for Minecraft's ArmorMaterial (host, not rebuilt): the two members the mod reads.
package net.minecraft.world.item;

public interface ArmorMaterial {
    float m_6649_();

    String m_6082_();
}
