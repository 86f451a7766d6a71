/*
 * Checks the KubeJS item tag files under the game directory and reports each listed value that the
 * context does not accept as a registered item. Every *.json file is parsed with Gson into TagFile
 * and its values are walked one by one; entries starting with # are passed over instead of being
 * looked up. A file that fails to read or parse adds an ERROR finding and the scan continues. A
 * closing INFO finding gives the file and invalid-item totals.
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

public class TagAuditor implements Auditor {
	private static final String ID = "item_tags";
	private static final String DISPLAY = "KubeJS Item Tags";
	private static final String TAG_DIR = "kubejs/data/kubejs/tags/items";
	private static final Gson GSON = new Gson();

	private static class TagFile {
		boolean replace;
		List<String> values;
	}

	@Override
	public String getId() { return ID; }

	@Override
	public String getDisplayName() { return DISPLAY; }

	@Override
	public boolean isApplicable(AuditContext context) {
		return Files.isDirectory(context.getGameDir().resolve(TAG_DIR));
	}

	@Override
	public List<AuditFinding> audit(AuditContext context) {
		List<AuditFinding> findings = new ArrayList<>();
		Path dir = context.getGameDir().resolve(TAG_DIR);

		if (!Files.isDirectory(dir)) {
			findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
					"KubeJS tags directory not found, skipping", TAG_DIR));
			return findings;
		}

		int fileCount = 0;
		int invalidItems = 0;

		try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
			for (Path file : stream) {
				// Counted before parsing, so malformed files still appear in the total.
				fileCount++;
				String fileName = file.getFileName().toString();
				try {
					TagFile tag = GSON.fromJson(Files.readString(file), TagFile.class);
					// An empty file or one without a values array is still counted in fileCount but
					// adds no finding.
					if (tag == null || tag.values == null) continue;

					for (String value : tag.values) {
						// Skip empty values and tag references (start with #)
						if (value == null || value.isBlank()) continue;
						if (value.startsWith("#")) continue;

						if (!context.isValidItem(value)) {
							// The wording "unregistered item" with the single-quoted ID is what
							// the legacy content post-processor matches to group items by
							// namespace.
							findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
									"Tag '" + fileName + "' references unregistered item '" + value + "'",
									TAG_DIR + "/" + fileName));
							// Duplicates are not merged here; a value listed twice in one file
							// adds two findings and two to the count.
							invalidItems++;
						}
					}
				} catch (JsonSyntaxException | IOException e) {
					findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
							"Failed to process " + fileName + ": " + e.getMessage(), TAG_DIR));
				}
			}
		} catch (IOException e) {
			findings.add(new AuditFinding(AuditFinding.Severity.ERROR, ID,
					"Failed to scan directory: " + e.getMessage(), TAG_DIR));
		}

		findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
				"Audited " + fileCount + " tag files, " + invalidItems + " invalid items", TAG_DIR));
		return findings;
	}
}
