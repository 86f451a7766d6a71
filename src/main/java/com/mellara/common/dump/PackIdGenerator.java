package com.mellara.common.dump;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.MellaRa;
import com.mellara.common.util.HashUtil;
import com.mellara.common.util.StableJson;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLLoader;

/**
 * Generates a deterministic, stable pack_id based on the current Minecraft version,
 * Forge version, and the list of installed mods (modid + version).
 * The same real-world setup always produces the same pack_id.
 */
public final class PackIdGenerator {

    private PackIdGenerator() {}

    /**
     * Generate a deterministic pack ID for the current installation.
     * Uses SHA-256 of: { "mc_version": "...", "forge_version": "...", "mods": [{"modid":"...","version":"..."},...] }
     * with mods sorted by modid. Returns the first 12 hex characters.
     */
    public static String generate() {
        JsonObject canonical = new JsonObject();
        canonical.addProperty("mc_version", getMinecraftVersion());
        canonical.addProperty("forge_version", getForgeVersion());

        JsonArray mods = new JsonArray();
        // Sorting by mod id makes the hash independent of the loader's mod order. Two entries with
        // the same id keep their relative list order.
        getModList().stream()
                .sorted(Comparator.comparing(e -> e.modId))
                .forEach(entry -> {
                    JsonObject mod = new JsonObject();
                    mod.addProperty("modid", entry.modId);
                    mod.addProperty("version", entry.version);
                    mods.add(mod);
                });
        canonical.add("mods", mods);

        // Compact form is hashed, so the pretty-print setting never changes the pack id.
        String json = StableJson.toStableJson(canonical, false);
        String fullHash = HashUtil.sha256(json);
        // Twelve hex characters make a 48-bit id. Any change to the Minecraft or Forge version, or
        // to any mod id or version, yields a new id.
        return fullHash.substring(0, 12);
    }

    /**
     * Get the current Minecraft version string.
     */
    public static String getMinecraftVersion() {
        return FMLLoader.versionInfo().mcVersion();
    }

    /**
     * Get the current Forge version string.
     */
    public static String getForgeVersion() {
        return FMLLoader.versionInfo().forgeVersion();
    }

    private static volatile String cachedMellaRaVersion;

    /**
     * Get the MellaRa mod version, cached after the first lookup.
     */
    public static String getMellaRaVersion() {
        // A racing first call may look up the version twice; both write the same value, so the
        // volatile cache without a lock is enough.
        String v = cachedMellaRaVersion;
        if (v != null) return v;
        try {
            v = ModList.get().getModContainerById(MellaRa.MOD_ID)
                    .map(c -> c.getModInfo().getVersion().toString())
                    .orElse("unknown");
        } catch (Exception e) {
            // Any failure, such as the mod list not being ready yet, is cached as "unknown" for
            // the rest of the process.
            v = "unknown";
        }
        cachedMellaRaVersion = v;
        return v;
    }

    /**
     * Get the list of mod entries from Forge's ModList.
     */
    public static List<ModEntry> getModList() {
        // Returned in loader order; callers that need stable output sort it themselves.
        return ModList.get().getMods().stream()
                .map(info -> new ModEntry(info.getModId(), info.getVersion().toString()))
                .collect(Collectors.toList());
    }

    /**
     * Get the mod list as a sorted JSON array.
     */
    public static JsonArray getModListJson() {
        JsonArray arr = new JsonArray();
        getModList().stream()
                .sorted(Comparator.comparing(e -> e.modId))
                .forEach(entry -> {
                    JsonObject mod = new JsonObject();
                    mod.addProperty("modid", entry.modId);
                    mod.addProperty("version", entry.version);
                    arr.add(mod);
                });
        return arr;
    }

    /**
     * Simple DTO for mod info.
     */
    public static class ModEntry {
        public final String modId;
        public final String version;

        public ModEntry(String modId, String version) {
            this.modId = modId;
            this.version = version;
        }
    }
}
