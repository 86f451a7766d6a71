package com.mellara.common.audit;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Immutable snapshot of all findings from a single audit run.
 *
 * <p>The report writers consume this object to produce JSON and Markdown output.
 */
public class AuditResult {

    private final Instant timestamp;
    private final String modVersion;
    private final List<AuditFinding> findings;

    public AuditResult(String modVersion, List<AuditFinding> findings) {
        // The timestamp is taken at construction, and the report writers derive the run directory
        // name from it.
        this.timestamp = Instant.now();
        this.modVersion = modVersion;
        // List.copyOf takes a snapshot so later changes to the caller's list do not affect the
        // counts; it throws on a null list or a null element.
        this.findings = List.copyOf(findings);
    }

    public Instant getTimestamp()          { return timestamp; }
    public String  getModVersion()         { return modVersion; }
    public List<AuditFinding> getFindings() { return findings; }

    /** Total number of ERROR-severity findings. */
    public long totalErrors() {
        // Each total rescans the whole list; the three totals together make three passes.
        return findings.stream().filter(f -> f.getSeverity() == AuditFinding.Severity.ERROR).count();
    }

    /** Total number of WARNING-severity findings. */
    public long totalWarnings() {
        return findings.stream().filter(f -> f.getSeverity() == AuditFinding.Severity.WARNING).count();
    }

    /** Total number of INFO-severity findings. */
    public long totalInfos() {
        return findings.stream().filter(f -> f.getSeverity() == AuditFinding.Severity.INFO).count();
    }

    /** Findings grouped by category. */
    public Map<String, List<AuditFinding>> byCategory() {
        // Each call builds a new map; a finding whose category is null makes groupingBy throw.
        return findings.stream()
                .collect(Collectors.groupingBy(AuditFinding::getCategory));
    }
}
