package com.mellara.common.dump;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * Interface for dataset dumpers.
 * Each dataset (registries, recipes, tags, etc.) has one dumper
 * that knows how to enumerate and write its data.
 */
public interface DatasetDumper {
    
    /**
     * Returns the short identifier for this dataset.
     */
    String getDatasetId();
    
    /**
     * Returns a human-readable description of what this dataset contains.
     */
    String getDescription();
    
    /**
     * Returns the list of supported filter keys for this dataset.
     */
    List<String> getSupportedFilters();
    
    /**
     * Whether this dataset requires a world/server context to dump.
     */
    boolean requiresWorldContext();
    
    /**
     * Whether this dumper must run on the main Minecraft server thread.
     */
    default boolean isMainThreadOnly() {
        // Dumpers may be run off the main server thread unless they override this to return true.
        return false;
    }
    
    /**
     * Execute the dump operation.
     * 
     * @param outputRoot The root directory for all dumps
     * @param filter The filters to apply to entries
     * @param server The Minecraft server
     * @param pretty Whether JSON output is pretty-printed
     * @param dryRun If true, only validate and report counts without writing files
     * @param runTimestamp The timestamp identifying this dump run
     * @return Result containing statistics and any errors
     */
    DumpResult dump(Path outputRoot, DumpFilter filter, MinecraftServer server, boolean pretty, boolean dryRun, String runTimestamp);
}
