// Stand-in for Forge's ModList (host, not rebuilt): mods from META-INF/mods.toml on the classpath plus those the host adds.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = Collections.synchronizedMap(new LinkedHashMap<>());

    private ModList() {
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    List<Config> entries = new TomlParser().parse(reader).get("mods");
                    // The version text is taken as written, so ${file.jarVersion} stays unfilled
                    // and a missing version becomes "null"; Forge fills the placeholder from the
                    // jar manifest and defaults a missing version to 1.
                    if (entries != null) entries.forEach(mod -> addMod(mod.get("modId"), String.valueOf(mod.<Object>get("version"))));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Stand-in host API: lists a mod as loaded. */
    public void addMod(String modId, String version) {
        mods.put(modId, new ModContainer(new Info(modId, new DefaultArtifactVersion(version))));
    }

    public List<IModInfo> getMods() {
        synchronized (mods) {
            return mods.values().stream().map(ModContainer::getModInfo).toList();
        }
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    private record Info(String getModId, ArtifactVersion getVersion) implements IModInfo {
    }
}
