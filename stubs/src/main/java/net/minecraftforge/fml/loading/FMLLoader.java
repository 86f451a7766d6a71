// Stand-in for Forge's FMLLoader (host, not rebuilt): reports the host's versions.
package net.minecraftforge.fml.loading;

public class FMLLoader {
    public static VersionInfo versionInfo() {
        // Fixed strings here; Forge reports the versions actually running.
        return new VersionInfo("1.20.1", "47.4.0");
    }
}
