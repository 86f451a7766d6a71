// Stand-in for Minecraft's PaintingVariant (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.entity.decoration;

public class PaintingVariant {
    public int width = 16;
    public int height = 16;

    public int m_218908_() {
        return width;
    }

    public int m_218909_() {
        return height;
    }
}
