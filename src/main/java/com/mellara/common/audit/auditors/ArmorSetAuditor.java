/*
 * Checks every *.json armor set file in config/armorsets under the game directory and reports each
 * slot item that the context says is not registered. audit walks the directory stream and parses
 * each file with Gson into ArmorSetFile. It passes the four slots to checkSlot, which appends an
 * ERROR finding to the shared list and returns 1 for each unregistered item so audit can total
 * them. Read or parse failures become per-file ERROR findings, and a closing INFO finding sums up
 * the files seen and the invalid items.
 */
package com.mellara.common.audit.auditors;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mellara.common.audit.AuditContext;
import com.mellara.common.audit.AuditFinding;
import com.mellara.common.audit.Auditor;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ArmorSetAuditor implements Auditor {
	private static final String ID = "armor_sets";
	private static final String DISPLAY = "Armor Sets";
	private static final String CONFIG_DIR = "config/armorsets";
	private static final Gson GSON = new Gson();

	private static class ArmorSetFile {
		String armorSetName;
		ArmorSlot head;
		ArmorSlot chest;
		ArmorSlot legs;
		ArmorSlot boots;
	}

	private static class ArmorSlot {
		String itemKey;
		boolean mustBeEmpty;
	}

	@Override
	public String getId() { return ID; }

	@Override
	public String getDisplayName() { return DISPLAY; }

	@Override
	public boolean isApplicable(AuditContext context) {
		// audit repeats this directory test, so a caller that skips this check still gets an INFO
		// finding rather than a scan error.
		return Files.isDirectory(context.getGameDir().resolve(CONFIG_DIR));
	}

	@Override
	public List<AuditFinding> audit(AuditContext context) {
		List<AuditFinding> findings = new ArrayList<>();
		Path dir = context.getGameDir().resolve(CONFIG_DIR);

		if (!Files.isDirectory(dir)) {
			findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
					"Armor sets directory not found, skipping", CONFIG_DIR));
			return findings;
		}

		int fileCount = 0;
		int invalidItems = 0;

		try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
			for (Path file : stream) {
				// The count rises before parsing, so files that fail to read or parse still appear
				// in the summary; with 3 files of which 1 is malformed, the summary still says 3.
				fileCount++;
				String fileName = file.getFileName().toString();
				try {
					ArmorSetFile set = GSON.fromJson(Files.readString(file), ArmorSetFile.class);
					// A file whose JSON is empty parses to null and, like a file without slots, adds
					// no finding.
					if (set == null) continue;
					invalidItems += checkSlot(set.head, "head", fileName, context, findings);
					invalidItems += checkSlot(set.chest, "chest", fileName, context, findings);
					invalidItems += checkSlot(set.legs, "legs", fileName, context, findings);
					invalidItems += checkSlot(set.boots, "boots", fileName, context, findings);
				} catch (JsonSyntaxException | IOException e) {
					// A bad file only adds this finding and the loop moves on to the next file;
					// its location is the directory rather than the file.
					findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
							"Failed to process " + fileName + ": " + e.getMessage(), CONFIG_DIR));
				}
			}
		} catch (IOException e) {
			// If opening the directory fails, the summary below still follows with both counts at
			// zero.
			findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
					"Failed to scan directory: " + e.getMessage(), CONFIG_DIR));
		}

		findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
				"Audited " + fileCount + " armor set files, " + invalidItems + " invalid items", CONFIG_DIR));
		return findings;
	}

	/**
	 * Returns 1 when the slot names an item the context rejects, else 0. A missing slot, a null or
	 * blank key, or a slot flagged mustBeEmpty returns 0 without a lookup, so the itemKey of a
	 * mustBeEmpty slot is never checked.
	 */
	private int checkSlot(ArmorSlot slot, String slotName, String fileName, AuditContext context, List<AuditFinding> findings) {
		if (slot == null) return 0;
		if (slot.itemKey == null || slot.itemKey.isBlank()) return 0;
		if (slot.mustBeEmpty) return 0;

		if (!context.isValidItem(slot.itemKey)) {
			findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
					"Armor set '" + fileName + "' " + slotName + " item '" + slot.itemKey + "' is not registered",
					CONFIG_DIR + "/" + fileName));
			return 1;
		}
		return 0;
	}
}
