/*
 * Matches a query against the index's item, block and entity ID sets. Each ID is tested on its
 * full string, on its m_135815_ value and on its display name, and up to limit results come back
 * sorted by ID string. The query is compiled case-insensitively, either as a regex or after
 * wildcard conversion, and a syntax error falls back to a quoted literal. The sets are scanned in
 * the order items, blocks, entities, and adding stops once limit is reached, so which IDs are kept
 * depends on set order before the final sort.
 */
package com.mellara.common.analysis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.resources.ResourceLocation;

/**
 * Regex/wildcard search across all item/block/entity names.
 */
public class SearchEngine {

    /**
     * datasetType holds the label of the set the ID matched in: "items", "blocks" or "entities".
     */
    public record SearchResult(ResourceLocation id, String displayName, String datasetType) {}

    /**
     * Search for IDs matching a pattern.
     *
     * @param index GameDataIndex to search
     * @param query regex or wildcard string (wildcard: * → .*, ? → .)
     * @param isRegex if true, query is already a regex; if false, treat as wildcard
     * @param datasetType filter: "items", "blocks", "entities", or null for all
     * @param namespace optional namespace filter
     * @param limit max results
     */
    public static List<SearchResult> search(GameDataIndex index, String query, boolean isRegex,
                                             String datasetType, String namespace, int limit) {
        Pattern pattern;
        try {
            if (isRegex) {
                // Wildcard output can still fail to compile, for example a query ending in a lone
                // backslash, which globToRegex passes through unchanged; the catch then matches
                // the text literally.
                pattern = Pattern.compile(query, Pattern.CASE_INSENSITIVE);
            } else {
                // Convert wildcard to regex
                String regex = globToRegex(query);
                pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            }
        } catch (PatternSyntaxException e) {
            // Fallback: treat as literal substring
            String literal = Pattern.quote(query.toLowerCase());
            pattern = Pattern.compile(literal, Pattern.CASE_INSENSITIVE);
        }

        List<SearchResult> results = new ArrayList<>();
        // Keys combine type and id, so an ID that is both an item and a block produces two
        // results, one for each type.
        Set<String> seen = new HashSet<>();

        // Items
        if (datasetType == null || datasetType.equals("items")) {
            searchSet(index.getAllItemIds(), index, pattern, "items", namespace, limit, results, seen);
        }

        // Blocks
        if ((datasetType == null || datasetType.equals("blocks")) && results.size() < limit) {
            searchSet(index.getAllBlockIds(), index, pattern, "blocks", namespace, limit, results, seen);
        }

        // Entities
        if ((datasetType == null || datasetType.equals("entities")) && results.size() < limit) {
            searchSet(index.getAllEntityIds(), index, pattern, "entities", namespace, limit, results, seen);
        }

        // List.sort is stable, so two results with the same id, one per type, keep their scan
        // order.
        results.sort(Comparator.comparing(r -> r.id().toString()));
        if (results.size() > limit) {
            return results.subList(0, limit);
        }
        return results;
    }

    private static void searchSet(Set<ResourceLocation> ids, GameDataIndex index,
                                   Pattern pattern, String type, String namespace,
                                   int limit, List<SearchResult> results, Set<String> seen) {
        // Returns early when earlier sets already filled the limit.
        if (results.size() >= limit) return;

        for (ResourceLocation id : ids) {
            if (results.size() >= limit) break;

            // Namespace filter
            if (namespace != null && !id.m_135827_().equals(namespace)) continue;

            // For blocks and entities this is usually the getDisplayName fallback, so their match
            // falls back to the id text.
            String displayName = index.getDisplayName(id);
            // find matches anywhere in the text, so the wildcard "stone" already matches
            // "minecraft:cobblestone" without any asterisks.
            if (pattern.matcher(id.toString()).find() ||
                pattern.matcher(id.m_135815_()).find() ||
                pattern.matcher(displayName).find()) {
                String key = type + ":" + id;
                if (seen.add(key)) {
                    results.add(new SearchResult(id, displayName, type));
                }
            }
        }
    }

    /** Convert wildcard pattern to regex string. */
    private static String globToRegex(String glob) {
        // Escapes regex metacharacters one by one: "iron_*.x?" becomes "iron_.*\.x."; characters
        // not listed, such as a backslash, are copied unchanged.
        StringBuilder sb = new StringBuilder();
        for (char c : glob.toCharArray()) {
            switch (c) {
                case '*' -> sb.append(".*");
                case '?' -> sb.append(".");
                case '.' -> sb.append("\\.");
                case '(' -> sb.append("\\(");
                case ')' -> sb.append("\\)");
                case '[' -> sb.append("\\[");
                case ']' -> sb.append("\\]");
                case '{' -> sb.append("\\{");
                case '}' -> sb.append("\\}");
                case '^' -> sb.append("\\^");
                case '$' -> sb.append("\\$");
                case '|' -> sb.append("\\|");
                case '+' -> sb.append("\\+");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
