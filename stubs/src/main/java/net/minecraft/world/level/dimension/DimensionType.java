// Stand-in for Minecraft's DimensionType (host, not rebuilt): a record of the dimension's settings.
package net.minecraft.world.level.dimension;

/**
 * Fewer components than Minecraft's record, so the constructor differs.
 */
public record DimensionType(int f_156647_, int f_156648_, int f_63865_, boolean f_63858_, boolean f_223549_,
                            boolean f_63856_, boolean f_63857_, boolean piglinSafe, boolean f_63862_,
                            boolean f_63863_, boolean hasRaids, float f_63838_, double f_63859_) {
    public boolean m_63960_() {
        return piglinSafe;
    }

    public boolean m_63963_() {
        return hasRaids;
    }
}
