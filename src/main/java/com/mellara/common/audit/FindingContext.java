/*
 * Holds the diagnostic detail for one audit finding: a human-readable raw string plus optional
 * file path, line number, item id, expected and actual values, and free-form key/value extras.
 * Instances are made only through the nested Builder, or through three factories that preset raw
 * and the file and item fields. build copies the builder's values into final fields. toJson turns
 * them into a JSON object that always has raw and includes each other field only when it was set.
 */
package com.mellara.common.audit;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Structured diagnostic context for an audit finding.
 *
 * <p>Immutable value object with a fluent builder. The {@link #getRaw()} field is the
 * human-readable string; the other fields provide structured data.
 */
public class FindingContext {

    private final String raw;
    private final String filePath;
    /**
     * Boxed so that null can mean no line was given; once the builder's int setter is called, the
     * value is never null.
     */
    private final Integer lineNumber;
    private final String itemId;
    private final String expected;
    private final String actual;
    private final Map<String, String> extra;

    private FindingContext(Builder builder) {
        this.raw = builder.raw;
        this.filePath = builder.filePath;
        this.lineNumber = builder.lineNumber;
        this.itemId = builder.itemId;
        this.expected = builder.expected;
        this.actual = builder.actual;
        // Copying the builder's map means later extra calls on the same builder do not change an
        // already built context. The LinkedHashMap keeps call order, so "extra" keys serialize in
        // that order, and a repeated key keeps only its last value.
        this.extra = builder.extra.isEmpty()
                ? Collections.emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(builder.extra));
    }

    // ── Convenience factories ─────────────────────────────────────────────

    public static FindingContext of(String raw) {
        return new Builder().raw(raw).build();
    }

    public static FindingContext file(String filePath) {
        // raw is set to the path too, so text-only consumers such as the Markdown table still show
        // the file.
        return new Builder().raw(filePath).filePath(filePath).build();
    }

    public static FindingContext item(String filePath, String itemId) {
        return new Builder().raw(filePath).filePath(filePath).itemId(itemId).build();
    }

    // ── Builder ───────────────────────────────────────────────────────────

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String raw;
        private String filePath;
        private Integer lineNumber;
        private String itemId;
        private String expected;
        private String actual;
        private final Map<String, String> extra = new LinkedHashMap<>();

        public Builder raw(String raw) { this.raw = raw; return this; }
        public Builder filePath(String filePath) { this.filePath = filePath; return this; }
        public Builder lineNumber(int lineNumber) { this.lineNumber = lineNumber; return this; }
        public Builder itemId(String itemId) { this.itemId = itemId; return this; }
        public Builder expected(String expected) { this.expected = expected; return this; }
        public Builder actual(String actual) { this.actual = actual; return this; }
        /**
         * Reusing a key replaces its earlier value rather than adding a second entry.
         */
        public Builder extra(String key, String value) { this.extra.put(key, value); return this; }

        public FindingContext build() { return new FindingContext(this); }
    }

    // ── Accessors ─────────────────────────────────────────────────────────

    public String getRaw() { return raw; }
    public String getFilePath() { return filePath; }
    public Integer getLineNumber() { return lineNumber; }
    public String getItemId() { return itemId; }
    public String getExpected() { return expected; }
    public String getActual() { return actual; }
    public Map<String, String> getExtra() { return extra; }

    // ── Serialization ─────────────────────────────────────────────────────

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        // raw is the only key always written, falling back to "" when unset. Every other key is
        // omitted rather than written as null.
        obj.addProperty("raw", raw != null ? raw : "");
        if (filePath != null) obj.addProperty("file_path", filePath);
        if (lineNumber != null) obj.addProperty("line_number", lineNumber);
        if (itemId != null) obj.addProperty("item_id", itemId);
        if (expected != null) obj.addProperty("expected", expected);
        if (actual != null) obj.addProperty("actual", actual);
        // The "extra" object is left out entirely when no extras were added.
        if (!extra.isEmpty()) {
            JsonObject extraObj = new JsonObject();
            extra.forEach(extraObj::addProperty);
            obj.add("extra", extraObj);
        }
        return obj;
    }
}
