/*
 * Compares the item gates shown as client tooltips with the skill gates the server enforces, and
 * reports where they disagree. audit runs both extractors first, so a missing or unreadable file
 * on either side is reported even when the other side also fails. If either extractor returns
 * null, the audit ends before any summary. Each extractor turns its file into a map from item ID
 * to a requirement string, and the two maps are compared entry by entry as plain text. Tooltip
 * entries absent from lockItems produce warnings, differing requirements produce errors, and
 * lockItems-only entries are only counted in a closing INFO summary.
 */
package com.mellara.common.audit.auditors;

import com.google.gson.Gson;
import com.mellara.common.audit.AuditContext;
import com.mellara.common.audit.AuditFinding;
import com.mellara.common.audit.Auditor;
import com.mellara.common.audit.Json5Preprocessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cross-references the gate definitions between two sources:
 * tooltips.js (client-side tooltips) and
 * runicskills.lockItems.json5 (server-side skill gates).
 *
 * tooltips.js is a KubeJS script, so the gate definitions are extracted
 * with a regex instead of being parsed as JSON.
 */
public class TooltipSyncAuditor implements Auditor {

    private static final String ID = "tooltip_sync";
    private static final String DISPLAY = "Tooltip/SkillGate Sync";
    private static final String TOOLTIP_PATH = "kubejs/client_scripts/tooltips.js";
    private static final String LOCK_ITEMS_PATH = "config/RunicSkills/runicskills.lockItems.json5";
    private static final Gson GSON = new Gson();

    /**
     * Matches only object literals written as { item: '...', req: '...' } with single quotes and
     * with item before req. Group 1 is the item ID and group 2 the requirement text, which must
     * read exactly like the lockItems form, such as 'Magic 12'. Entries written with double quotes
     * or with the keys reversed are not picked up.
     */
    private static final Pattern GATE_PATTERN = Pattern.compile(
            "\\{\\s*item:\\s*'([^']+)'\\s*,\\s*req:\\s*'([^']+)'\\s*\\}");

    // Shulker box color prefixes used when the script mentions shulkerColors
    private static final List<String> SHULKER_COLORS = List.of(
            "", "white_", "light_gray_", "gray_", "black_", "brown_",
            "red_", "orange_", "yellow_", "lime_", "green_", "cyan_",
            "light_blue_", "blue_", "purple_", "magenta_", "pink_"
    );

    @Override public String getId() { return ID; }
    @Override public String getDisplayName() { return DISPLAY; }

    @Override
    public boolean isApplicable(AuditContext context) {
        Path gameDir = context.getGameDir();
        // Either file alone is enough to run. audit then reports the absent file as INFO and stops
        // without a summary.
        return Files.exists(gameDir.resolve(TOOLTIP_PATH))
                || Files.exists(gameDir.resolve(LOCK_ITEMS_PATH));
    }

    @Override
    public List<AuditFinding> audit(AuditContext context) {
        List<AuditFinding> findings = new ArrayList<>();

        Map<String, String> tooltipGates = extractTooltipGates(context.getGameDir(), findings);
        Map<String, String> lockItemGates = extractLockItemGates(context.getGameDir(), findings);

        // Both maps are needed for the comparison. An empty lockItems list yields an empty map,
        // not null, so the audit continues and every tooltip gate is reported as tooltip-only.
        if (tooltipGates == null || lockItemGates == null) {
            return findings;
        }

        int matched = 0;
        int tooltipOnly = 0;
        int lockOnly = 0;
        int reqMismatch = 0;

        // Check tooltip gates against lock items
        for (Map.Entry<String, String> entry : tooltipGates.entrySet()) {
            String itemId = entry.getKey();
            String tooltipReq = entry.getValue();

            if (!lockItemGates.containsKey(itemId)) {
                findings.add(new AuditFinding(AuditFinding.Severity.WARNING, ID,
                        "Tooltip gate for '" + itemId + "' (" + tooltipReq
                                + ") has no matching lockItems entry",
                        TOOLTIP_PATH));
                tooltipOnly++;
            } else {
                String lockReq = lockItemGates.get(itemId);
                // The comparison is exact string equality, so order and spacing matter: tooltip
                // 'Magic 12, Strength 5' against lockItems 'Strength 5, Magic 12' counts as a
                // mismatch.
                if (!tooltipReq.equals(lockReq)) {
                    findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
                            "Gate mismatch for '" + itemId + "': tooltip='" + tooltipReq
                                    + "' vs lockItems='" + lockReq + "'",
                            TOOLTIP_PATH + " vs " + LOCK_ITEMS_PATH));
                    reqMismatch++;
                } else {
                    matched++;
                }
            }
        }

        // Count lock items that have no tooltip
        for (String itemId : lockItemGates.keySet()) {
            // lockItems-only gates get no finding of their own; they are only counted for the
            // summary.
            if (!tooltipGates.containsKey(itemId)) {
                lockOnly++;
            }
        }

        findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
                "Sync: " + matched + " matched, " + reqMismatch + " mismatched, "
                        + tooltipOnly + " tooltip-only, " + lockOnly + " lockItems-only",
                TOOLTIP_PATH));

        return findings;
    }

    /**
     * Extract gate definitions from tooltips.js using regex.
     * Also expands the shulker box gate to all colors when shulkerColors is present.
     */
    private Map<String, String> extractTooltipGates(Path gameDir, List<AuditFinding> findings) {
        Path file = gameDir.resolve(TOOLTIP_PATH);
        if (!Files.exists(file)) {
            findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
                    "tooltips.js not found, skipping sync check", TOOLTIP_PATH));
            return null;
        }

        String content;
        try {
            content = Files.readString(file);
        } catch (IOException e) {
            findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
                    "Failed to read tooltips.js: " + e.getMessage(), TOOLTIP_PATH));
            return null;
        }

        Map<String, String> gates = new LinkedHashMap<>();
        Matcher matcher = GATE_PATTERN.matcher(content);
        while (matcher.find()) {
            // If an item ID appears more than once in the script, the last requirement matched
            // wins, because put overwrites the earlier value.
            gates.put(matcher.group(1), matcher.group(2));
        }

        // If shulkerColors is mentioned, expand the shulker box gate
        if (content.contains("shulkerColors")) {
            // The shulker gate uses Magic 12, expand for all colors
            for (String color : SHULKER_COLORS) {
                // With the empty prefix, this yields minecraft:shulker_box plus one ID per color,
                // 17 keys in all, each with the same fixed requirement. It runs after the regex
                // pass, so it overrides any shulker box gates read from the script.
                gates.put("minecraft:" + color + "shulker_box", "Magic 12");
            }
        }

        // Returning null here stops the whole audit, so no comparison and no summary are produced
        // when the script yields no gates.
        if (gates.isEmpty()) {
            findings.add(new AuditFinding(AuditFinding.Severity.WARNING, ID,
                    "Could not extract any gates from tooltips.js", TOOLTIP_PATH));
            return null;
        }

        return gates;
    }

    /**
     * Extract skill gate entries from lockItems JSON5.
     * Returns a map of item ID -> human-readable requirement string.
     */
    private Map<String, String> extractLockItemGates(Path gameDir, List<AuditFinding> findings) {
        Path file = gameDir.resolve(LOCK_ITEMS_PATH);
        if (!Files.exists(file)) {
            findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
                    "lockItems config not found, skipping sync check", LOCK_ITEMS_PATH));
            return null;
        }

        LockItemsFile parsed;
        try {
            // The JSON5 text is converted to strict JSON before Gson parses it. Any failure,
            // whether in reading, converting or binding, is caught broadly and reported as a
            // single ERROR.
            String json = Json5Preprocessor.toStrictJson(Files.readString(file));
            parsed = GSON.fromJson(json, LockItemsFile.class);
        } catch (Exception e) {
            findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
                    "Failed to parse lockItems: " + e.getMessage(), LOCK_ITEMS_PATH));
            return null;
        }

        if (parsed == null || parsed.lockItemList == null) return Map.of();

        Map<String, String> gates = new LinkedHashMap<>();
        for (LockItemEntry entry : parsed.lockItemList) {
            // Entries that lack an item or a skills list are skipped, so they count as neither
            // matched nor lockItems-only.
            if (entry.item == null || entry.skills == null) continue;

            StringJoiner requirements = new StringJoiner(", ");
            for (SkillReq req : entry.skills) {
                if (req.skill != null) {
                    // Each requirement is rendered as the skill name, a space and the level, and
                    // the requirements are joined with ', ' in list order. For example, skills
                    // [{skill: Magic, level: 12}] gives 'Magic 12'. A level missing from the JSON
                    // stays at the int default of 0.
                    requirements.add(req.skill + " " + req.level);
                }
            }
            // A later entry for the same item replaces the earlier one.
            gates.put(entry.item, requirements.toString());
        }
        return gates;
    }

    // --- Private GSON POJOs ---

    private static class LockItemsFile {
        /**
         * Gson binds by field name, so this name must match the JSON key lockItemList.
         */
        List<LockItemEntry> lockItemList;
    }

    private static class LockItemEntry {
        String item;
        List<SkillReq> skills;
    }

    private static class SkillReq {
        String skill;
        int level;
    }
}
