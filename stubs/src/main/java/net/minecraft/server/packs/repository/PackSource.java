// Stand-in for Minecraft's PackSource (host, not rebuilt): a named source.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource BUILT_IN = named("built-in");
    PackSource WORLD = named("world");

    static PackSource named(String name) {
        return new PackSource() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
