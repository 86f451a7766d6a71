// Stand-in for Minecraft's CompoundTag (host, not rebuilt): kept as its SNBT text.
package net.minecraft.nbt;

public class CompoundTag {
    /**
     * Holds only this text, no tags; toString returns whatever is set here.
     */
    public String snbt = "{}";

    @Override
    public String toString() {
        return snbt;
    }
}
