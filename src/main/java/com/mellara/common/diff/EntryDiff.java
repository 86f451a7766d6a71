/*
 * One changed file: its resource id, dataset, relative path and field-level old/new values.
 */
package com.mellara.common.diff;

import java.util.List;

public record EntryDiff(
    String resourceId,
    String dataset,
    String filePath,
    List<FieldChange> changes
) {
    public record FieldChange(String fieldPath, String oldValue, String newValue) {}
}
