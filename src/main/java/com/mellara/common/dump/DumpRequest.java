/*
 * Bundles the dataset IDs, filter, output root and flags for one dump run, built once through the
 * nested Builder. Every field except runTimestamp is final. The timestamp is filled in afterwards
 * with setRunTimestamp, so it reads null until then.
 */
package com.mellara.common.dump;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Request to dump one or more datasets.
 * Contains the datasets to dump, filter criteria, and output options.
 */
public class DumpRequest {
    
    private final Set<String> datasets;
    private final DumpFilter filter;
    private final Path outputRoot;
    private final boolean dryRun;
    private final boolean dumpAll;
    /**
     * The only mutable field; set after build, so any reader must run after setRunTimestamp.
     */
    private String runTimestamp;
    
    private DumpRequest(Builder builder) {
        // Copying the builder's set means datasets added to the builder after build() do not reach
        // this request; duplicate IDs collapse while first-insertion order is kept.
        this.datasets = Collections.unmodifiableSet(new LinkedHashSet<>(builder.datasets));
        // The filter is shared by reference rather than copied, and DumpFilter is mutable, so
        // later changes to it show through this request.
        this.filter = builder.filter;
        this.outputRoot = builder.outputRoot;
        this.dryRun = builder.dryRun;
        this.dumpAll = builder.dumpAll;
    }
    
    public Set<String> getDatasets() {
        return datasets;
    }
    
    public DumpFilter getFilter() {
        return filter;
    }
    
    public Path getOutputRoot() {
        return outputRoot;
    }
    
    public boolean isDryRun() {
        return dryRun;
    }
    
    public boolean isDumpAll() {
        return dumpAll;
    }
    
    public String getRunTimestamp() {
        return runTimestamp;
    }
    
    public void setRunTimestamp(String runTimestamp) {
        this.runTimestamp = runTimestamp;
    }
    
    public static Builder builder() {
        return new Builder();
    }
    
    public static class Builder {
        private final Set<String> datasets = new LinkedHashSet<>();
        /**
         * Defaults to an empty filter, but filter(null) replaces it, so getFilter can return null.
         */
        private DumpFilter filter = new DumpFilter();
        /**
         * Left null unless outputRoot is called; build() does not check it.
         */
        private Path outputRoot;
        private boolean dryRun = false;
        private boolean dumpAll = false;
        
        public Builder dataset(String dataset) {
            this.datasets.add(dataset);
            return this;
        }
        
        public Builder datasets(Collection<String> ds) {
            this.datasets.addAll(ds);
            return this;
        }
        
        public Builder filter(DumpFilter filter) {
            this.filter = filter;
            return this;
        }
        
        public Builder outputRoot(Path root) {
            this.outputRoot = root;
            return this;
        }
        
        public Builder dryRun(boolean dryRun) {
            this.dryRun = dryRun;
            return this;
        }
        
        public Builder dumpAll(boolean all) {
            this.dumpAll = all;
            return this;
        }
        
        public DumpRequest build() {
            return new DumpRequest(this);
        }
    }
}
