/*
 * Writes villager trades to JSON, one file per profession and level, taken from the
 * profession-to-level map in VillagerTrades, and then handles the separate wandering trader map.
 * Professions are sorted by registry id and levels numerically, so output order repeats across
 * runs. Each listing is turned into an offer with no entity supplied; the offer's costs, result,
 * max uses, xp and price multiplier are written, or a note or error field when the offer can't be
 * built. Both passes share the counters, the error list and the index entries, so index.json and
 * the returned totals cover professions and the wandering trader together. Dry runs build the
 * index only in memory.
 */
package com.mellara.forge.dumper.trade;

import com.mellara.MellaRa;
import com.mellara.common.dump.DatasetDumper;
import com.mellara.common.dump.DumpFilter;
import com.mellara.common.dump.DumpResult;
import com.mellara.common.io.AtomicFileWriter;
import com.mellara.common.util.ItemStackSerializer;
import com.mellara.common.util.PathSanitizer;
import com.mellara.common.util.StableJson;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps villager trades by profession and level.
 * Uses the VillagerTrades trade map at runtime.
 * Organizes output as by_profession/<profession>/level_<N>.json.
 */
public class VillagerTradeDumper implements DatasetDumper {

    @Override
    public String getDatasetId() { return "villager_trades"; }

    @Override
    public String getDescription() {
        return "Villager trades organized by profession and level. Includes inputs, outputs, max uses, XP, and price multiplier.";
    }

    @Override
    public List<String> getSupportedFilters() {
        return List.of("namespace", "path_contains");
    }

    @Override
    public boolean requiresWorldContext() { return false; }

    @Override
    public boolean isMainThreadOnly() { return true; }

    @Override
    public DumpResult dump(Path outputDir, DumpFilter filter, MinecraftServer server,
                           boolean pretty, boolean dryRun, String runTimestamp) {
        long startTime = System.currentTimeMillis();
        var errors = new ArrayList<DumpResult.DumpError>();
        int totalEntries = 0;
        int writtenFiles = 0;
        var indexEntries = new com.google.gson.JsonArray();

        // The map goes from profession to level number to the array of listings for that level.
        Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> allTrades =
            VillagerTrades.f_35627_;

        List<Map.Entry<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>>> sorted =
            new ArrayList<>(allTrades.entrySet());
        // A profession with no registry id sorts under the empty string and is skipped in the loop
        // below.
        sorted.sort(Comparator.comparing(e -> {
            ResourceLocation id = ForgeRegistries.VILLAGER_PROFESSIONS.getKey(e.getKey());
            return id != null ? id.toString() : "";
        }));

        for (var entry : sorted) {
            VillagerProfession profession = entry.getKey();
            Int2ObjectMap<VillagerTrades.ItemListing[]> levelTrades = entry.getValue();

            ResourceLocation profId = ForgeRegistries.VILLAGER_PROFESSIONS.getKey(profession);
            // Unregistered professions and professions rejected by the filter get no files and are
            // not counted.
            if (profId == null) continue;
            if (!filter.matchesResourceLocation(profId)) continue;

            // Level keys are copied and sorted so files are produced from the lowest level upward.
            List<Integer> levels = new ArrayList<>(levelTrades.keySet());
            Collections.sort(levels);

            for (int level : levels) {
                VillagerTrades.ItemListing[] listings = levelTrades.get(level);
                // Levels that are missing or empty produce no file and no entry.
                if (listings == null || listings.length == 0) continue;
                // An entry is one profession-level pair, not a single trade.
                totalEntries++;

                if (dryRun) {
                    var ie = new com.google.gson.JsonObject();
                    ie.addProperty("profession", profId.toString());
                    ie.addProperty("level", level);
                    ie.addProperty("trade_count", listings.length);
                    indexEntries.add(ie);
                    continue;
                }

                try {
                    var json = new com.google.gson.JsonObject();
                    json.addProperty("profession", profId.toString());
                    json.addProperty("level", level);

                    var tradesArr = new com.google.gson.JsonArray();
                    for (int i = 0; i < listings.length; i++) {
                        VillagerTrades.ItemListing listing = listings[i];
                        var trade = new com.google.gson.JsonObject();
                        // index is the listing's position in the level's array, so each trade in
                        // the output can be matched back to its listing.
                        trade.addProperty("index", i);
                        // The listing's concrete class name is recorded even when the offer can't
                        // be built.
                        trade.addProperty("listing_class", listing.getClass().getName());

                        try {
                            // The offer is requested with a null entity. The inner try means a
                            // listing that throws only adds resolve_error to its own trade object,
                            // and the level file is still written. A null offer gets a note
                            // instead.
                            net.minecraft.world.item.trading.MerchantOffer offer =
                                listing.m_213663_(null, net.minecraft.util.RandomSource.m_216335_(42));
                            if (offer != null) {
                                trade.add("cost_a", ItemStackSerializer.serialize(offer.m_45352_()));
                                trade.add("cost_b", ItemStackSerializer.serialize(offer.m_45364_()));
                                trade.add("result", ItemStackSerializer.serialize(offer.m_45368_()));
                                trade.addProperty("max_uses", offer.m_45373_());
                                trade.addProperty("xp", offer.m_45379_());
                                trade.addProperty("price_multiplier", offer.m_45378_());
                            } else {
                                trade.addProperty("note", "Could not resolve offer (requires entity context)");
                            }
                        } catch (Exception e) {
                            trade.addProperty("resolve_error", "Requires entity context: " + e.getClass().getSimpleName());
                        }

                        tradesArr.add(trade);
                    }
                    json.add("trades", tradesArr);

                    var meta = new com.google.gson.JsonObject();
                    meta.addProperty("dump_timestamp", runTimestamp);
                    json.add("mellara_meta", meta);

                    String content = StableJson.toStableJson(json, pretty);
                    // Files go to by_profession/<PathSanitizer id>/level_<N>.json; for example,
                    // level 3 of a profession ends in level_3.json under that profession's folder.
                    Path profDir = outputDir.resolve("by_profession").resolve(PathSanitizer.toSafeString(profId));
                    Path filePath = profDir.resolve("level_" + level + ".json");
                    AtomicFileWriter.write(filePath, content);
                    writtenFiles++;

                    var ie = new com.google.gson.JsonObject();
                    ie.addProperty("profession", profId.toString());
                    ie.addProperty("level", level);
                    ie.addProperty("trade_count", listings.length);
                    // Backslashes are replaced so that index paths use forward slashes on every
                    // platform.
                    ie.addProperty("file_path", outputDir.relativize(filePath).toString().replace('\\', '/'));
                    indexEntries.add(ie);
                } catch (Exception e) {
                    MellaRa.LOGGER.error("Failed to dump trades for {} level {}", profId, level, e);
                    // The error id combines the profession id and the level, for example
                    // <profession>/level_2.
                    errors.add(new DumpResult.DumpError(profId + "/level_" + level, e.getMessage(), e.getClass().getSimpleName()));
                }
            }
        }

        // Wandering trader
        try {
            // The outer try covers the whole wandering pass. An exception outside the per-level
            // try is only logged as a warning and is not added to errors, while the profession
            // results gathered so far are kept.
            Int2ObjectMap<VillagerTrades.ItemListing[]> wanderingTrades = VillagerTrades.f_35628_;
            // The filter is checked against the fixed id minecraft:wandering_trader, so a
            // namespace filter of "minecraft" keeps it and any other namespace drops it.
            if (wanderingTrades != null && !wanderingTrades.isEmpty()
                    && filter.matchesResourceLocation(new ResourceLocation("minecraft", "wandering_trader"))) {
                List<Integer> wanderingLevels = new ArrayList<>(wanderingTrades.keySet());
                Collections.sort(wanderingLevels);
                for (int level : wanderingLevels) {
                    VillagerTrades.ItemListing[] listings = wanderingTrades.get(level);
                    if (listings == null || listings.length == 0) continue;
                    // Wandering levels add to the same totalEntries as the profession levels.
                    totalEntries++;
                    // The label becomes the file name: level 1 is "generic", level 2 is "rare",
                    // and level 3 would be "level_3".
                    String levelLabel = level == 1 ? "generic" : (level == 2 ? "rare" : "level_" + level);

                    if (dryRun) {
                        var ie = new com.google.gson.JsonObject();
                        ie.addProperty("profession", "minecraft:wandering_trader");
                        ie.addProperty("level", level);
                        ie.addProperty("level_label", levelLabel);
                        ie.addProperty("trade_count", listings.length);
                        indexEntries.add(ie);
                        continue;
                    }

                    try {
                        var json = new com.google.gson.JsonObject();
                        json.addProperty("profession", "minecraft:wandering_trader");
                        json.addProperty("level", level);
                        json.addProperty("level_label", levelLabel);
                        json.addProperty("note", "Wandering trader trades (not a normal profession)");

                        var tradesArr = new com.google.gson.JsonArray();
                        for (int i = 0; i < listings.length; i++) {
                            VillagerTrades.ItemListing listing = listings[i];
                            var trade = new com.google.gson.JsonObject();
                            trade.addProperty("index", i);
                            trade.addProperty("listing_class", listing.getClass().getName());

                            try {
                                net.minecraft.world.item.trading.MerchantOffer offer =
                                    listing.m_213663_(null, net.minecraft.util.RandomSource.m_216335_(42));
                                if (offer != null) {
                                    trade.add("cost_a", ItemStackSerializer.serialize(offer.m_45352_()));
                                    trade.add("cost_b", ItemStackSerializer.serialize(offer.m_45364_()));
                                    trade.add("result", ItemStackSerializer.serialize(offer.m_45368_()));
                                    trade.addProperty("max_uses", offer.m_45373_());
                                    trade.addProperty("xp", offer.m_45379_());
                                    trade.addProperty("price_multiplier", offer.m_45378_());
                                } else {
                                    trade.addProperty("note", "Could not resolve offer (requires entity context)");
                                }
                            } catch (Exception e) {
                                trade.addProperty("resolve_error", "Requires entity context: " + e.getClass().getSimpleName());
                            }

                            tradesArr.add(trade);
                        }
                        json.add("trades", tradesArr);

                        var meta = new com.google.gson.JsonObject();
                        meta.addProperty("dump_timestamp", runTimestamp);
                        json.add("mellara_meta", meta);

                        // The directory name is fixed here rather than built through
                        // PathSanitizer, so level 2 is written to
                        // by_profession/minecraft__wandering_trader/rare.json.
                        Path filePath = outputDir.resolve("by_profession")
                            .resolve("minecraft__wandering_trader")
                            .resolve(levelLabel + ".json");
                        AtomicFileWriter.write(filePath, StableJson.toStableJson(json, pretty));
                        writtenFiles++;

                        var ie = new com.google.gson.JsonObject();
                        ie.addProperty("profession", "minecraft:wandering_trader");
                        ie.addProperty("level", level);
                        ie.addProperty("level_label", levelLabel);
                        ie.addProperty("trade_count", listings.length);
                        ie.addProperty("file_path", outputDir.relativize(filePath).toString().replace('\\', '/'));
                        indexEntries.add(ie);
                    } catch (Exception e) {
                        MellaRa.LOGGER.error("Failed to dump wandering trader trades level {}", level, e);
                        // The error id uses the numeric level, not the label, for example
                        // minecraft:wandering_trader/level_1.
                        errors.add(new DumpResult.DumpError("minecraft:wandering_trader/level_" + level, e.getMessage(), e.getClass().getSimpleName()));
                    }
                }
            }
        } catch (Exception e) {
            MellaRa.LOGGER.warn("Failed to dump wandering trader trades", e);
        }

        // index.json and errors.json are written only outside a dry run, and a failure while
        // writing them is logged but not counted in the returned errors.
        if (!dryRun) {
            try {
                var index = new com.google.gson.JsonObject();
                index.addProperty("dataset", getDatasetId());
                // total_count includes levels whose write failed, while entries lists only the
                // files that were written.
                index.addProperty("total_count", totalEntries);
                index.add("entries", indexEntries);
                AtomicFileWriter.write(outputDir.resolve("index.json"), StableJson.toStableJson(index, pretty));
            } catch (IOException e) {
                MellaRa.LOGGER.error("Failed to write villager trade index", e);
            }

            if (!errors.isEmpty()) {
                try {
                    writeErrors(outputDir, errors, pretty);
                } catch (IOException e) {
                    MellaRa.LOGGER.error("Failed to write villager trade errors", e);
                }
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        return new DumpResult(getDatasetId(), totalEntries, writtenFiles, errors.size(), duration, outputDir, errors);
    }

    /**
     * Writes errors.json with total_errors and, for each error, its id, message and exception
     * type. It throws IOException to dump, which only logs it.
     */
    private void writeErrors(Path outputDir, List<DumpResult.DumpError> errors, boolean pretty) throws IOException {
        var root = new com.google.gson.JsonObject();
        root.addProperty("total_errors", errors.size());
        var arr = new com.google.gson.JsonArray();
        errors.forEach(err -> {
            var o = new com.google.gson.JsonObject();
            o.addProperty("id", err.getEntryId());
            o.addProperty("error", err.getMessage());
            o.addProperty("exception_type", err.getExceptionType());
            arr.add(o);
        });
        root.add("errors", arr);
        AtomicFileWriter.write(outputDir.resolve("errors.json"), StableJson.toStableJson(root, pretty));
    }
}
