// Stand-in for Forge's FMLPaths (host, not rebuilt): the game directory, set by the host.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    /**
     * Defaults to the working directory here; Forge sets it at launch.
     */
    public Path path = Path.of("").toAbsolutePath();

    public Path get() {
        return path;
    }
}
