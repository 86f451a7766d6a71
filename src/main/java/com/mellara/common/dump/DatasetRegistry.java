package com.mellara.common.dump;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry for dataset dumpers.
 * Central place to register and retrieve dumpers by dataset ID.
 */
public final class DatasetRegistry {
    /**
     * Keyed by dataset ID; registering a second dumper with the same ID replaces the first, so IDs
     * must be unique.
     */
    private static final Map<String, DatasetDumper> DUMPERS = new ConcurrentHashMap<>();
    
    private DatasetRegistry() {
        // Utility class
    }
    
    /**
     * Registers a dataset dumper.
     */
    public static void register(DatasetDumper dumper) {
        // A null dataset ID throws here, since the concurrent map rejects null keys.
        DUMPERS.put(dumper.getDatasetId(), dumper);
    }
    
    /**
     * Gets a dumper by dataset ID.
     */
    public static Optional<DatasetDumper> get(String datasetId) {
        // The concurrent map rejects null keys, so a null ID throws rather than returning empty.
        return Optional.ofNullable(DUMPERS.get(datasetId));
    }
    
    /**
     * Gets all registered dumpers.
     */
    public static Collection<DatasetDumper> getAll() {
        // The view is read-only but live: dumpers registered later show up in it, and iteration
        // order is not defined.
        return Collections.unmodifiableCollection(DUMPERS.values());
    }
    
    /**
     * Gets all registered dataset IDs.
     */
    public static Set<String> getDatasetIds() {
        // This view is also live, and iteration order is not defined.
        return Collections.unmodifiableSet(DUMPERS.keySet());
    }
    
    /**
     * Checks if a dataset ID is registered.
     */
    public static boolean exists(String datasetId) {
        return DUMPERS.containsKey(datasetId);
    }
}
