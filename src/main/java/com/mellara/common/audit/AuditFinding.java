package com.mellara.common.audit;

/**
 * One result of an audit check: a severity, the category (the auditor id), a message and a
 * plain-text context such as a file path.
 */
public class AuditFinding {

    /** Severity names are written into the reports as they are. */
    public enum Severity { ERROR, WARNING, INFO }

    private final Severity severity;
    private final String category;
    private final String message;
    private final String context;

    /**
     * Nothing is checked here, so a null context is stored as null.
     */
    public AuditFinding(Severity severity, String category, String message, String context) {
        this.severity = severity;
        this.category = category;
        this.message = message;
        this.context = context;
    }

    public Severity getSeverity() { return severity; }
    public String getCategory()   { return category; }
    public String getMessage()    { return message; }
    public String getContext()    { return context; }

    /** The context text as a {@link FindingContext}; never null. */
    public FindingContext getStructuredContext() {
        return FindingContext.of(context);
    }
}
