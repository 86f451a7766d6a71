/*
 * Reads the biomes from the server's registry access and sorts them by id. For each biome that
 * passes the filter it writes one JSON file with climate, effects, mob spawns and encoded raw
 * data. Each biome is handled in its own try block, so a failure is logged and recorded while the
 * loop goes on. Each section inside has a nested try, so a failing section becomes an error or
 * note key instead of costing the whole file. After the loop, the index with a namespace summary
 * and, when needed, errors.json are written; the counts and collected errors go back in the
 * DumpResult.
 */
package com.mellara.forge.dumper.misc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mellara.MellaRa;
import com.mellara.common.dump.DatasetDumper;
import com.mellara.common.dump.DumpFilter;
import com.mellara.common.dump.DumpResult;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.PathSanitizer;
import com.mellara.common.util.StableJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps biomes from the server's biome registry, which includes datapack biomes.
 * This means dumping requires a world context and runs on the main thread.
 * 
 * Each biome gets its climate, special effects and mob spawns, plus the raw
 * Biome.CODEC encoding when it can be produced.
 * 
 * Output: by_mod/<namespace>/<path>.json
 * Index:  index.json
 */
public class BiomeDumper implements DatasetDumper {
    
    @Override
    public String getDatasetId() {
        return "biomes";
    }
    
    @Override
    public String getDescription() {
        return "All registered biomes with climate, visual effects, mob spawns, " +
               "and feature data. Requires world context for datapack biomes.";
    }
    
    @Override
    public List<String> getSupportedFilters() {
        return List.of("namespace", "path_contains");
    }
    
    @Override
    public boolean requiresWorldContext() {
        return true;
    }
    
    @Override
    public boolean isMainThreadOnly() {
        return true;
    }
    
    @Override
    public DumpResult dump(Path outputDir, DumpFilter filter, MinecraftServer server,
                          boolean pretty, boolean dryRun, String runTimestamp) {
        // The duration reported in the result covers sorting, serialising and writing every file,
        // including the index and errors file.
        long startTime = System.currentTimeMillis();
        List<DumpResult.DumpError> errors = new ArrayList<>();
        int totalEntries = 0;
        int writtenFiles = 0;
        
        // Biomes are only available from the server's registry access
        if (server == null) {
            // Without a server nothing is read or written, not even index.json, and the result
            // reports zero entries, files and errors.
            return new DumpResult(getDatasetId(), 0, 0, 0,
                System.currentTimeMillis() - startTime, outputDir, errors);
        }
        
        Registry<Biome> biomeRegistry = 
            server.m_206579_().m_175515_(Registries.f_256952_);

        
        JsonArray indexEntries = new JsonArray();
        
        // Sort by ID for deterministic output
        List<Map.Entry<ResourceLocation, Biome>> sorted = new ArrayList<>();
        // The registry entries are copied into a list first so they can be sorted; the order the
        // registry iterates in plays no part in the output.
        biomeRegistry.m_6579_().forEach(entry -> 
            sorted.add(Map.entry(entry.getKey().m_135782_(), entry.getValue())));
        // Comparing the full "namespace:path" string orders by namespace first:
        // "minecraft:badlands" comes before "minecraft:beach", and both come before any "zmod:..."
        // id.
        sorted.sort(Comparator.comparing(e -> e.getKey().toString()));
        
        for (var entry : sorted) {
            ResourceLocation id = entry.getKey();
            Biome biome = entry.getValue();
            
            // Apply filter
            if (!filter.matchesResourceLocation(id)) continue;
            
            // Counted before any serialising, so total_count includes biomes that later fail: 10
            // matches with 2 failures give total 10, written 8, errors 2.
            totalEntries++;
            
            // Dry run: only record the id
            if (dryRun) {
                // In a dry run no file or index is written, so only the counter matters for the
                // returned result.
                JsonObject ie = new JsonObject();
                ie.addProperty("id", id.toString());
                indexEntries.add(ie);
                continue;
            }
            
            try {
                // Anything thrown outside the nested try blocks, such as a write failure, drops
                // this biome from the index and is recorded under its id.
                JsonObject json = new JsonObject();
                json.addProperty("id", id.toString());
                json.addProperty("namespace", id.m_135827_());
                json.addProperty("path", id.m_135815_());
                
                // Core climate data (direct properties for quick access)
                JsonObject climate = new JsonObject();
                climate.addProperty("temperature", biome.m_47554_());
                json.add("climate", climate);
                
                // Special effects (visuals)
                try {
                    var effects = biome.m_47557_();
                    JsonObject effectsJson = new JsonObject();
                    // "%06X" pads to six upper-case hex digits: 4159204 becomes "#3F76E4" and 255
                    // becomes "#0000FF".
                    effectsJson.addProperty("fog_color", String.format("#%06X", effects.m_47967_()));
                    effectsJson.addProperty("water_color", String.format("#%06X", effects.m_47972_()));
                    effectsJson.addProperty("water_fog_color", String.format("#%06X", effects.m_47975_()));
                    effectsJson.addProperty("sky_color", String.format("#%06X", effects.m_47978_()));
                    
                    // The optional overrides add their key only when present, so biomes without
                    // them have no foliage_color_override or grass_color_override key at all.
                    effects.m_47981_().ifPresent(c -> 
                        effectsJson.addProperty("foliage_color_override", String.format("#%06X", c)));
                    effects.m_47984_().ifPresent(c -> 
                        effectsJson.addProperty("grass_color_override", String.format("#%06X", c)));
                    effectsJson.addProperty("grass_color_modifier", effects.m_47987_().name());
                    
                    // Each ambient sound is recorded by the id of its sound event, and the
                    // particle by its key in the Forge particle type registry.
                    effects.m_47990_().ifPresent(particle -> 
                        effectsJson.addProperty("ambient_particle", ForgeRegistries.PARTICLE_TYPES.getKey(particle.m_47419_().m_6012_()).toString()));
                    effects.m_47996_().ifPresent(mood -> {
                        JsonObject moodJson = new JsonObject();
                        moodJson.addProperty("sound", mood.m_263199_().m_203334_().m_11660_().toString());
                        moodJson.addProperty("tick_delay", mood.m_47403_());
                        moodJson.addProperty("block_search_extent", mood.m_47406_());
                        moodJson.addProperty("sound_position_offset", mood.m_47409_());
                        effectsJson.add("ambient_mood", moodJson);
                    });
                    effects.m_47993_().ifPresent(sound -> 
                        effectsJson.addProperty("ambient_loop_sound", sound.m_203334_().m_11660_().toString()));
                    effects.m_47999_().ifPresent(additions -> {
                        JsonObject addJson = new JsonObject();
                        addJson.addProperty("sound", additions.m_263205_().m_203334_().m_11660_().toString());
                        addJson.addProperty("tick_chance", additions.m_47383_());
                        effectsJson.add("ambient_additions", addJson);
                    });
                    effects.m_48002_().ifPresent(music -> 
                        effectsJson.addProperty("background_music", music.m_263193_().m_203334_().m_11660_().toString()));
                    
                    // effectsJson is attached only after every property succeeds; a failure
                    // part-way leaves no effects key, only effects_error with the exception
                    // message.
                    json.add("effects", effectsJson);
                } catch (Exception e) {
                    json.addProperty("effects_error", e.getMessage());
                }
                
                // Mob spawning per category
                try {
                    MobSpawnSettings spawnSettings = biome.m_47518_();
                    JsonObject spawnJson = new JsonObject();
                    // This probability is written even when every category ends up skipped, so
                    // mob_spawns always has at least this key when its section succeeds.
                    spawnJson.addProperty("creature_spawn_probability", spawnSettings.m_48344_());
                    
                // Every MobCategory value is checked. A category appears only when its list is
                // non-null and m_146337_ is false, keyed by the category's m_21607_ string.
                for (var cat : MobCategory.values()) {
                    var spawnerList = spawnSettings.m_151798_(cat);
                    if (spawnerList != null && !spawnerList.m_146337_()) {
                        JsonArray catSpawns = new JsonArray();
                        for (var spawner : spawnerList.m_146338_()) {
                            JsonObject s = new JsonObject();
                            // A spawner whose entity type has no Forge registry key is still
                            // written, with "unknown" as its entity.
                            ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(spawner.f_48404_);
                            s.addProperty("entity", entityId != null ? entityId.toString() : "unknown");
                            s.addProperty("weight", spawner.m_142631_().m_146281_());
                            s.addProperty("min_count", spawner.f_48405_);
                            s.addProperty("max_count", spawner.f_48406_);
                            catSpawns.add(s);
                        }
                        spawnJson.add(cat.m_21607_(), catSpawns);
                    }
                }
                json.add("mob_spawns", spawnJson);
                } catch (Exception e) {
                    // As with effects, spawnJson is attached only after every category is
                    // processed, so a failure leaves just mob_spawns_error.
                    json.addProperty("mob_spawns_error", e.getMessage());
                }
                
                // Raw Biome.CODEC data; encoding may fail for some entries
                try {
                    // Find the holder for this biome to use the codec
                    var holder = biomeRegistry.m_203636_(
                            biomeRegistry.m_7854_(biome)
                                    .orElseThrow(() -> new IllegalStateException("No resource key for biome: " + id))
                    ).orElse(null);
                    // A missing holder simply omits raw_data; a failed codec result or a thrown
                    // exception adds raw_data_note.
                    if (holder != null) {
                        // Biome.f_47431_ is given the holder rather than the bare Biome; the
                        // holder is looked up through the biome's resource key, and a biome
                        // without a key throws, which the catch below turns into raw_data_note.
                        var codecResult = Biome.f_47431_.encodeStart(JsonOps.INSTANCE, holder);
                        // resultOrPartial adds the note on a codec error and can still return a
                        // partial result, so raw_data and raw_data_note may both be present.
                        var codecJson = codecResult.resultOrPartial(message -> json.addProperty("raw_data_note",
                                "Codec serialization unavailable for this entry")).orElse(null);
                        if (codecJson != null) {
                            json.add("raw_data", codecJson);
                        }
                    }
                } catch (Exception e) {
                    json.addProperty("raw_data_note", "Codec serialization unavailable for this entry");
                }
                
                // Add metadata
                JsonObject meta = new JsonObject();
                // Every file from one run carries the same runTimestamp, so files can be matched
                // to the run that produced them.
                meta.addProperty("dump_timestamp", runTimestamp);
                json.add("mellara_meta", meta);
                
                // Write file
                String content = StableJson.toStableJson(json, pretty);
                // Namespace and path each pass through PathSanitizer before forming
                // by_mod/<namespace>/<path>.json, e.g. "minecraft:forest" maps to
                // by_mod/minecraft/forest.json.
                Path filePath = outputDir.resolve("by_mod")
                    .resolve(PathSanitizer.sanitize(id.m_135827_()))
                    .resolve(PathSanitizer.sanitize(id.m_135815_()) + ".json");
                
                AtomicFileWriter.write(filePath, content);
                // Counted only after the write returns, so a thrown write leaves writtenFiles
                // unchanged and sends the biome to the error list.
                writtenFiles++;
                
                // Index entry
                JsonObject ie = new JsonObject();
                ie.addProperty("id", id.toString());
                ie.addProperty("namespace", id.m_135827_());
                ie.addProperty("temperature", biome.m_47554_());
                // The relative path swaps backslashes for forward slashes so the index reads
                // "by_mod/minecraft/forest.json" whatever the platform's separator.
                ie.addProperty("file_path", outputDir.relativize(filePath).toString().replace('\\', '/'));
                indexEntries.add(ie);
                
            } catch (Exception e) {
                // The id, message and simple exception class are kept so errors.json and the
                // DumpResult can report which biome failed and how.
                MellaRa.LOGGER.error("Failed to dump biome: {}", id, e);
                errors.add(new DumpResult.DumpError(id.toString(), e.getMessage(), e.getClass().getSimpleName()));
            }
        }
        
        // Write index
        if (!dryRun) {
            try {
                JsonObject index = new JsonObject();
                index.addProperty("dataset", getDatasetId());
                // total_count is the number of filter matches, which can exceed the number of
                // entries listed when some biomes failed.
                index.addProperty("total_count", totalEntries);
                index.add("entries", indexEntries);
                
                // Namespace summary
                Map<String, Integer> nsCounts = new LinkedHashMap<>();
                for (var e : indexEntries) {
                    String ns = e.getAsJsonObject().has("namespace") ? 
                        e.getAsJsonObject().get("namespace").getAsString() : "unknown";
                    // merge starts each namespace at 1 and adds 1 per further entry, e.g. three
                    // minecraft entries and one from another namespace give counts of 3 and 1.
                    nsCounts.merge(ns, 1, Integer::sum);
                }
                JsonObject nsSummary = new JsonObject();
                // Sorting by key writes the summary in alphabetical namespace order, independent
                // of the order entries were counted in.
                nsCounts.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> nsSummary.addProperty(entry.getKey(), entry.getValue()));
                index.add("namespace_summary", nsSummary);
                
                AtomicFileWriter.write(outputDir.resolve("index.json"), 
                    StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                // A failed index write is only logged; it is not added to errors and does not
                // change the returned counts.
                MellaRa.LOGGER.error("Failed to write biome index", e);
            }
            
            // Write errors
            if (!errors.isEmpty()) {
                try {
                    // errors.json is written only outside dry runs and only when at least one
                    // biome failed.
                    writeErrors(outputDir, errors, pretty);
                } catch (IOException e) {
                    MellaRa.LOGGER.error("Failed to write biome errors", e);
                }
            }
        }
        
        long duration = System.currentTimeMillis() - startTime;
        // The error count is taken from the list size, so it always matches the errors passed
        // alongside it.
        return new DumpResult(getDatasetId(), totalEntries, writtenFiles, errors.size(),
            duration, outputDir, errors);
    }
    
    /**
     * Writes errors.json listing each failure's id, message and exception type, plus their total;
     * a null message becomes a JSON null under Gson's addProperty.
     */
    private void writeErrors(Path outputDir, List<DumpResult.DumpError> errors, boolean pretty)
            throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("total_errors", errors.size());
        JsonArray arr = new JsonArray();
        errors.forEach(err -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", err.getEntryId());
            o.addProperty("error", err.getMessage());
            o.addProperty("exception_type", err.getExceptionType());
            arr.add(o);
        });
        root.add("errors", arr);
        AtomicFileWriter.write(outputDir.resolve("errors.json"), StableJson.toStableJson(root, pretty));
    }
}
