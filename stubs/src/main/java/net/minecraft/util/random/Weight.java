// Stand-in for Minecraft's Weight (host, not rebuilt): an int weight.
package net.minecraft.util.random;

public class Weight {
    public int value;

    public Weight(int value) {
        this.value = value;
    }

    public int m_146281_() {
        return value;
    }
}
