/*
 * Validates the RunicSkills lockItems JSON5 config under the game directory. Each entry's item
 * must be registered, each required skill must be one of the nine names in VALID_SKILLS, and each
 * level must lie between MIN_LEVEL and MAX_LEVEL. audit reads the file, converts it to strict JSON
 * with Json5Preprocessor, and maps it with Gson onto LockItemsFile, LockItemEntry and SkillReq. A
 * read, parse or structure failure ends the run early with one ERROR finding and no summary.
 * Otherwise per-entry problems are appended in file order and an INFO line closes the list.
 */
package com.mellara.common.audit.auditors;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mellara.common.audit.AuditContext;
import com.mellara.common.audit.AuditFinding;
import com.mellara.common.audit.Auditor;
import com.mellara.common.audit.Json5Preprocessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SkillGateAuditor implements Auditor {
	private static final String ID = "skill_gates";
	private static final String DISPLAY = "RunicSkills Lock Items";
	private static final String CONFIG_PATH = "config/RunicSkills/runicskills.lockItems.json5";
	private static final Gson GSON = new Gson();

	/**
	 * Matching is case-sensitive, so "strength" in the file is reported as an invalid skill.
	 */
	private static final Set<String> VALID_SKILLS = Set.of(
			"Strength", "Constitution", "Dexterity", "Endurance",
			"Intelligence", "Building", "Wisdom", "Magic", "Fortune");
	private static final int MIN_LEVEL = 1;
	private static final int MAX_LEVEL = 32;

	private static class LockItemsFile {
		List<LockItemEntry> lockItemList;
	}

	private static class LockItemEntry {
		String item;
		List<SkillReq> skills;
	}

	private static class SkillReq {
		String skill;
		/**
		 * An omitted level stays at Java's default of 0, which is below MIN_LEVEL and draws a
		 * warning.
		 */
		int level;
	}

	@Override
	public String getId() { return ID; }

	@Override
	public String getDisplayName() { return DISPLAY; }

	@Override
	public boolean isApplicable(AuditContext context) {
		return Files.exists(context.getGameDir().resolve(CONFIG_PATH));
	}

	@Override
	public List<AuditFinding> audit(AuditContext context) {
		List<AuditFinding> findings = new ArrayList<>();
		Path file = context.getGameDir().resolve(CONFIG_PATH);

		if (!Files.exists(file)) {
			findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
					"RunicSkills lockItems config not found, skipping", CONFIG_PATH));
			return findings;
		}

		String raw;
		try {
			raw = Files.readString(file);
		} catch (IOException e) {
			findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
					"Failed to read file: " + e.getMessage(), CONFIG_PATH));
			return findings;
		}

		LockItemsFile parsed;
		try {
			// The file is JSON5, so it is turned into strict JSON before Gson parses it. An empty
			// file gives null, reported below like a missing lockItemList.
			parsed = GSON.fromJson(Json5Preprocessor.toStrictJson(raw), LockItemsFile.class);
		} catch (JsonSyntaxException e) {
			findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
					"JSON parse failed: " + e.getMessage(), CONFIG_PATH));
			return findings;
		}

		if (parsed == null || parsed.lockItemList == null) {
			findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
					"lockItemList is null or missing", CONFIG_PATH));
			return findings;
		}

		int checkedCount = 0;
		for (LockItemEntry entry : parsed.lockItemList) {
			// Entries with a blank item skip every other check and are left out of checkedCount.
			if (entry.item == null || entry.item.isBlank()) {
				findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
						"Entry has null or blank item ID", CONFIG_PATH));
				continue;
			}

			// An unregistered item still has its skills checked, so one entry can add several
			// findings.
			if (!context.isValidItem(entry.item)) {
				findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
						"Item '" + entry.item + "' is not registered", CONFIG_PATH));
			}

			if (entry.skills != null) {
				for (SkillReq req : entry.skills) {
					if (req.skill == null || !VALID_SKILLS.contains(req.skill)) {
						findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
								"Item '" + entry.item + "' has invalid skill: '" + req.skill + "'",
								CONFIG_PATH));
					}
					// This check runs apart from the skill check, so {skill: "magic", level: 40}
					// yields one ERROR for the skill and one WARNING for the level.
					if (req.level < MIN_LEVEL || req.level > MAX_LEVEL) {
						findings.add(new AuditFinding(AuditFinding.Severity.WARNING, ID,
								"Item '" + entry.item + "' has level " + req.level + " outside [" + MIN_LEVEL + "-" + MAX_LEVEL + "]",
								CONFIG_PATH));
					}
				}
			}

			// Counts every entry with a non-blank item, including entries that produced errors.
			checkedCount++;
		}

		findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
				"Audited " + checkedCount + " lock item entries", CONFIG_PATH));
		return findings;
	}
}
