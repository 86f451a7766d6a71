package com.mellara.common.audit;

import com.mellara.MellaRa;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Runs a list of auditors against a game directory: standard auditors first, then the
 * post-processors over the standard auditors' findings.
 */
public class AuditEngine {

    private final String modVersion;
    private final List<Auditor> auditors;

    public AuditEngine(String modVersion, List<Auditor> auditors) {
        this.modVersion = modVersion;
        this.auditors = auditors;
    }

    public AuditResult runAll(Path gameDir) {
        AuditContext context = new AuditContext(gameDir);
        List<AuditFinding> findings = new ArrayList<>();

        // Auditors that do not apply to this game dir add nothing.
        for (Auditor auditor : auditors) {
            // Post-processors are skipped in this pass, wherever they sit in the list.
            if (!auditor.isPostProcessor()) {
                // isApplicable runs inside run(), so an exception it throws also becomes an ERROR
                // finding.
                run(auditor, findings, () -> auditor.isApplicable(context)
                        ? auditor.audit(context) : List.of());
            }
        }

        // The snapshot is taken before any post-processor runs, so each one sees only standard
        // findings, never another post-processor's output.
        List<AuditFinding> standard = List.copyOf(findings);
        for (Auditor auditor : auditors) {
            if (auditor.isPostProcessor()) {
                run(auditor, findings, () -> auditor.postProcess(standard, context));
            }
        }

        // Findings keep list order: standard auditors first, then post-processors.
        return new AuditResult(modVersion, findings);
    }

    /** A failing auditor becomes one ERROR finding under its id; the run goes on. */
    private static void run(Auditor auditor, List<AuditFinding> findings, Supplier<List<AuditFinding>> step) {
        try {
            findings.addAll(step.get());
        } catch (RuntimeException e) {
            MellaRa.LOGGER.error("Auditor '{}' failed", auditor.getId(), e);
            // The category is the auditor id and the context is its display name.
            findings.add(new AuditFinding(AuditFinding.Severity.ERROR, auditor.getId(),
                    "Auditor failed: " + e, auditor.getDisplayName()));
        }
    }
}
