package com.mellara.common.audit;

import java.util.Collections;
import java.util.List;

/**
 * Interface that all audit modules must implement.
 *
 * <p>Each auditor is a self-contained check that examines one aspect of a modpack
 * workspace and returns a list of findings.
 *
 * <p>Auditors should be stateless — all required state is provided via {@link AuditContext}.
 */
public interface Auditor {

    /** Stable identifier used in configuration (e.g. "crafttweaker"). */
    String getId();

    /** Human-readable name shown in reports and logs. */
    String getDisplayName();

    /**
     * Run the audit checks.
     *
     * @param context shared audit state
     * @return list of findings
     */
    List<AuditFinding> audit(AuditContext context);

    /**
     * Whether this auditor is a post-processor that runs after all standard auditors.
     */
    default boolean isPostProcessor() { return false; }

    /**
     * Run post-processing on prior findings.
     *
     * <p>Post-processors receive the list of findings produced by standard auditors
     * and return additional findings derived from them.
     *
     * <p>The default implementation returns an empty list.
     *
     * @param priorFindings the list of all findings from standard auditors
     * @param context       shared audit state
     * @return newly created findings to append to the result
     */
    default List<AuditFinding> postProcess(List<AuditFinding> priorFindings, AuditContext context) {
        // Post-processors that only flag themselves but do not override this method add nothing.
        return Collections.emptyList();
    }

    /**
     * Whether this auditor is applicable to the current workspace.
     * Defaults to true.
     *
     * @param context shared audit state
     * @return true if this auditor should run
     */
    default boolean isApplicable(AuditContext context) { return true; }
}
