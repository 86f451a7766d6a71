/*
 * Immutable summary of one dataset's dump: counts, duration, output path and a read-only list of
 * per-entry errors. DumpError carries the entry ID, message and exception type name for each
 * failure.
 */
package com.mellara.common.dump;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

/**
 * Results from a dump operation.
 */
public class DumpResult {
    
    private final String dataset;
    private final int totalEntries;
    private final int writtenFiles;
    /**
     * Stored as given by the caller; nothing here ties this count to the size of errorList.
     */
    private final int errors;
    private final long durationMs;
    private final Path outputPath;
    private final List<DumpError> errorList;
    
    public DumpResult(String dataset, int totalEntries, int writtenFiles, int errors, 
                      long durationMs, Path outputPath, List<DumpError> errorList) {
        this.dataset = dataset;
        this.totalEntries = totalEntries;
        this.writtenFiles = writtenFiles;
        this.errors = errors;
        this.durationMs = durationMs;
        this.outputPath = outputPath;
        // This wraps the caller's list in a read-only view without copying it, so later changes to
        // the original list still show here, and a null list throws NullPointerException.
        this.errorList = Collections.unmodifiableList(errorList);
    }
    
    public String getDataset() {
        return dataset;
    }
    
    public int getTotalEntries() {
        return totalEntries;
    }
    
    public int getWrittenFiles() {
        return writtenFiles;
    }
    
    public int getErrors() {
        return errors;
    }
    
    public long getDurationMs() {
        return durationMs;
    }
    
    public Path getOutputPath() {
        return outputPath;
    }
    
    public List<DumpError> getErrorList() {
        return errorList;
    }
    
    /**
     * Represents a single error during dump.
     */
    public static class DumpError {
        /**
         * Strings only, so no live exception object is kept with the result.
         */
        private final String entryId;
        private final String message;
        private final String exceptionType;
        
        public DumpError(String entryId, String message, String exceptionType) {
            this.entryId = entryId;
            this.message = message;
            this.exceptionType = exceptionType;
        }
        
        public String getEntryId() {
            return entryId;
        }
        
        public String getMessage() {
            return message;
        }
        
        public String getExceptionType() {
            return exceptionType;
        }
    }
}
