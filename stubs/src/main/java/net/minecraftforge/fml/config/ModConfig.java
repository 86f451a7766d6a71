// Stand-in for Forge's ModConfig (host, not rebuilt): a registered spec with its file name.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    public Type type;
    public ForgeConfigSpec spec;
    public String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    /** Stand-in host API: {@code <gameDir>/config/<fileName>}. */
    public Path getFullPath() {
        return FMLPaths.GAMEDIR.get().resolve("config").resolve(fileName);
    }

    /** Stand-in host API: loads (or reloads) the file into the spec's values. */
    public void load() {
        spec.load(getFullPath());
    }

    /**
     * Only COMMON here; Forge also has CLIENT and SERVER.
     */
    public enum Type {
        COMMON
    }
}
