/*
 * Reviews the version metadata of every mod in the Forge ModList except minecraft and forge. It
 * warns about a null, blank or NONE version, and about a version that starts with 0.0 and contains
 * NONE. Each mod lands in one of three counters, and the counters feed a closing INFO summary.
 */
package com.mellara.common.audit.auditors;

import com.mellara.common.audit.AuditContext;
import com.mellara.common.audit.AuditFinding;
import com.mellara.common.audit.Auditor;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModVersionAuditor implements Auditor {
	private static final String ID = "mod_versions";
	private static final String DISPLAY = "Mod Version / Metadata";

	// Skip these known namespaces from metadata checks
	private static final List<String> SKIP_NAMESPACES = List.of("minecraft", "forge");

	@Override
	public String getId() { return ID; }

	@Override
	public String getDisplayName() { return DISPLAY; }

	@Override
	public List<AuditFinding> audit(AuditContext context) {
		List<AuditFinding> findings = new ArrayList<>();
		List<IModInfo> mods = ModList.get().getMods();

		int missingVersion = 0;
		int suspicious = 0;
		int ok = 0;

		for (IModInfo mod : mods) {
			String id = mod.getModId();
			if (SKIP_NAMESPACES.contains(id)) continue;

			// A null version object becomes null here, so the first branch reports it as missing.
			String version = mod.getVersion() != null ? mod.getVersion().toString() : null;

			if (version == null || version.isBlank() || "NONE".equalsIgnoreCase(version)) {
				findings.add(new AuditFinding(AuditFinding.Severity.WARNING, ID,
						"Mod '" + id + "' has no version metadata in mods.toml", id));
				missingVersion++;
			} else if (version.startsWith("0.0") && version.toUpperCase().contains("NONE")) {
				findings.add(new AuditFinding(AuditFinding.Severity.WARNING, ID,
						"Mod '" + id + "' uses placeholder version '" + version + "'", id));
				suspicious++;
			} else {
				ok++;
			}
		}

		findings.add(new AuditFinding(AuditFinding.Severity.INFO, ID,
				"Checked " + (mods.size() - SKIP_NAMESPACES.size()) + " mods — "
						+ ok + " clean, " + missingVersion + " missing version, "
						+ suspicious + " suspicious placeholder", "summary"));
		return findings;
	}
}
