package com.mellara.common.audit;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Outcome of comparing two audit runs. Findings are kept as read from the reports (category,
 * severity, message, context); INFO findings are not part of it.
 */
public class AuditDiffResult {

    private final String runIdA;
    private final String runIdB;
    private final List<JsonObject> fixed;
    private final List<JsonObject> introduced;
    /**
     * Persisting findings are kept only as a count, not as a list.
     */
    private final int persisting;

    public AuditDiffResult(String runIdA, String runIdB, List<JsonObject> fixed,
                           List<JsonObject> introduced, int persisting) {
        this.runIdA = runIdA;
        this.runIdB = runIdB;
        // Both lists are stored as given, without a copy, so the caller's later changes show here.
        this.fixed = fixed;
        this.introduced = introduced;
        this.persisting = persisting;
    }

    /**
     * Both run ids end up in the diff file name written by AuditDiffWriter.
     */
    public String getRunIdA() { return runIdA; }
    public String getRunIdB() { return runIdB; }
    /** Findings only in run A. */
    public List<JsonObject> getFixed() { return fixed; }
    /** Findings only in run B. */
    public List<JsonObject> getIntroduced() { return introduced; }

    public int fixedCount()      { return fixed.size(); }
    public int introducedCount() { return introduced.size(); }
    public int persistingCount() { return persisting; }
}
