/*
 * Turns the unregistered-item errors reported by other auditors into per-namespace warnings about
 * missing mods or version mismatches. It scans nothing itself: audit returns an empty list, and
 * postProcess hands the prior findings to analyze. analyze keeps ERROR findings whose message says
 * "not registered" or "unregistered". It pulls the first quoted namespaced ID out with the two
 * patterns and groups the IDs by namespace in first-seen order. It then asks the Forge ModList
 * whether each namespace is loaded, to choose the warning text.
 */
package com.mellara.common.audit.auditors;

import com.mellara.common.audit.AuditContext;
import com.mellara.common.audit.AuditFinding;
import com.mellara.common.audit.Auditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.fml.ModList;

/**
 * Post-processor that analyzes findings from other auditors to detect
 * legacy/stale content — items from mods that aren't installed,
 * or items that likely need updating for a new MC version.
 */
public class LegacyContentAuditor implements Auditor {
	private static final String ID = "legacy_content";
	private static final String DISPLAY = "Legacy Content";

	// Extract quoted namespaced item IDs from finding messages
	private static final Pattern ITEM_QUOTE = Pattern.compile("'([a-z_][a-z0-9_]*:[a-z0-9_/.]+)'");
	/**
	 * Double-quoted IDs are tried before single-quoted ones; both need a lowercase namespace
	 * starting with a letter or underscore, a colon, and a path of lowercase letters, digits, _, /
	 * or dots.
	 */
	private static final Pattern ITEM_DQUOTE = Pattern.compile("\"([a-z_][a-z0-9_]*:[a-z0-9_/.]+)\"");

	@Override
	public String getId() { return ID; }

	@Override
	public String getDisplayName() { return DISPLAY; }

	@Override
	public boolean isPostProcessor() { return true; }

	@Override
	public List<AuditFinding> audit(AuditContext context) {
		// Legacy auditor doesn't scan directly — it post-processes
		return List.of();
	}

	@Override
	public List<AuditFinding> postProcess(List<AuditFinding> priorFindings, AuditContext context) {
		return analyze(priorFindings);
	}

	/**
	 * Analyze findings and produce legacy-detection findings.
	 */
	public List<AuditFinding> analyze(List<AuditFinding> priorFindings) {
		List<AuditFinding> findings = new ArrayList<>();

		// Group unregistered items by their namespace
		Map<String, Set<String>> invalidByNamespace = new LinkedHashMap<>();

		for (AuditFinding f : priorFindings) {
			if (f.getSeverity() != AuditFinding.Severity.ERROR) continue;
			String msg = f.getMessage();
			// Selection depends on message wording, so if another auditor rewords its error text,
			// its errors are no longer grouped here.
			if (!msg.contains("not registered") && !msg.contains("unregistered")) continue;

			String itemId = extractItemId(msg);
			if (itemId == null) continue;

			int colon = itemId.indexOf(':');
			if (colon <= 0) continue;
			String ns = itemId.substring(0, colon);

			// The set drops duplicates, so an item reported by two auditors counts once; two
			// errors for 'foo:bar' and one for 'foo:baz' give namespace foo with 2 items.
			invalidByNamespace.computeIfAbsent(ns, k -> new LinkedHashSet<>()).add(itemId);
		}

		for (var entry : invalidByNamespace.entrySet()) {
			String ns = entry.getKey();
			Set<String> items = entry.getValue();

			// The namespace is used as the mod ID, so items whose namespace differs from their
			// mod's ID are reported as not installed.
			if (!ModList.get().isLoaded(ns)) {
				findings.add(new AuditFinding(AuditFinding.Severity.WARNING, ID,
						"Mod '" + ns + "' is not installed; " + items.size()
								+ " item reference(s) will be invalid: " + abbreviate(items),
						"ModList check"));
			} else {
				findings.add(new AuditFinding(AuditFinding.Severity.WARNING, ID,
						"Mod '" + ns + "' is installed but " + items.size()
								+ " item(s) not found — possible version mismatch: " + abbreviate(items),
						"ModList check"));
			}
		}

		// Added only when no qualifying error was grouped, as a lone INFO finding with an empty
		// location.
		if (invalidByNamespace.isEmpty()) {
			findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
					"No legacy/stale item references detected", ""));
		}

		return findings;
	}

	private static String extractItemId(String msg) {
		Matcher m = ITEM_DQUOTE.matcher(msg);
		if (m.find()) return m.group(1);
		m = ITEM_QUOTE.matcher(msg);
		if (m.find()) return m.group(1);
		return null;
	}

	/**
	 * Sets of up to three print in full through toString; five items a, b, c, d, e give "[a, b, c,
	 * ... +2 more]", taking the first three in insertion order.
	 */
	private static String abbreviate(Set<String> items) {
		if (items.size() <= 3) return items.toString();
		Iterator<String> it = items.iterator();
		return "[" + it.next() + ", " + it.next() + ", " + it.next()
				+ ", ... +" + (items.size() - 3) + " more]";
	}
}
