package com.mellara.common.analysis.queries;

import com.mellara.common.analysis.GameDataIndex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Per-namespace contribution counts from the GameDataIndex.
 */
public final class ModStatsQuery {

    public record ModContribution(String modId, int items, int blocks, int entities, int recipes, int total) {}

    private ModStatsQuery() {}

    /**
     * Sorted descending by items, blocks, entities, recipes or total, ties by mod id; any other key
     * sorts by total.
     */
    public static List<ModContribution> modContributions(GameDataIndex index, String sortBy) {
        List<ModContribution> stats = new ArrayList<>();
        // Each int[] is [items, blocks, entities, recipes].
        index.getModCounts().forEach((modId, c) ->
                stats.add(new ModContribution(modId, c[0], c[1], c[2], c[3], c[0] + c[1] + c[2] + c[3])));
        // A null sortBy makes this switch throw NullPointerException. Any unknown key falls back
        // to total.
        ToIntFunction<ModContribution> key = switch (sortBy) {
            case "items" -> ModContribution::items;
            case "blocks" -> ModContribution::blocks;
            case "entities" -> ModContribution::entities;
            case "recipes" -> ModContribution::recipes;
            default -> ModContribution::total;
        };
        // reversed() flips only the count, so ties still go by mod id ascending. For example, mods
        // "b" and "a" with 10 items each list "a" first.
        stats.sort(Comparator.comparingInt(key).reversed().thenComparing(ModContribution::modId));
        return stats;
    }
}
