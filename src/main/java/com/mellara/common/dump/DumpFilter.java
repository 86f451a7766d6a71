/*
 * Holds optional dump criteria as mutable fields, where null means unset, filled through chained
 * with-methods that each return this and read back through Optional getters. Dumpers test entries
 * with matchesResourceLocation and matchesCategory, and extra key/value pairs are only stored and
 * exposed read-only. One instance can be reconfigured after use, so a later call changes what a
 * held reference matches.
 */
package com.mellara.common.dump;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Filter criteria for dumping entries.
 * Supports namespaces, path substrings, categories, and dataset-specific fields.
 */
public class DumpFilter {
    
    /**
     * Each of these four stays null until its with-method is called; passing null to that method
     * clears it again.
     */
    private String namespace;
    private String pathContains;
    private String category;
    private ResourceLocation specificId;
    /**
     * LinkedHashMap keeps extras in insertion order, which fixes their order in toString.
     */
    private final Map<String, String> extraFilters = new LinkedHashMap<>();
    
    public DumpFilter() {
    }
    
    public Optional<String> getNamespace() {
        return Optional.ofNullable(namespace);
    }
    
    public Optional<String> getPathContains() {
        return Optional.ofNullable(pathContains);
    }
    
    public Optional<String> getCategory() {
        return Optional.ofNullable(category);
    }
    
    public Optional<ResourceLocation> getSpecificId() {
        return Optional.ofNullable(specificId);
    }
    
    public Map<String, String> getExtraFilters() {
        return Collections.unmodifiableMap(extraFilters);
    }
    
    public DumpFilter withNamespace(String ns) {
        this.namespace = ns;
        return this;
    }
    
    public DumpFilter withPathContains(String pc) {
        this.pathContains = pc;
        return this;
    }
    
    public DumpFilter withCategory(String cat) {
        this.category = cat;
        return this;
    }
    
    public DumpFilter withSpecificId(ResourceLocation id) {
        this.specificId = id;
        return this;
    }
    
    /**
     * Repeating a key replaces its value but keeps the key's original position in the map.
     */
    public DumpFilter withExtra(String key, String value) {
        extraFilters.put(key, value);
        return this;
    }
    
    /**
     * Checks if the given ResourceLocation matches this filter.
     */
    public boolean matchesResourceLocation(ResourceLocation rl) {
        // The checks are ANDed, and any unset one passes; extraFilters and category take no part
        // here, so a filter with only extras matches every location.
        if (specificId != null && !specificId.equals(rl)) {
            return false;
        }
        if (namespace != null && !rl.m_135827_().equals(namespace)) {
            return false;
        }
        if (pathContains != null && !rl.m_135815_().contains(pathContains)) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks if a category matches (for datasets that group by category).
     */
    public boolean matchesCategory(String cat) {
        // An unset category accepts every value, including null; once set, a null cat fails
        // because equals is called on the stored category.
        if (category == null) return true;
        return category.equals(cat);
    }
    
    /**
     * Returns true if no filters are set.
     */
    public boolean isEmpty() {
        // Extras count, so a filter holding only one extra pair is not empty.
        return namespace == null && pathContains == null && category == null && 
               specificId == null && extraFilters.isEmpty();
    }
    
    @Override
    public String toString() {
        // With namespace "x" and extra k=v this yields "namespace=x, k=v"; fixed fields come
        // first, then extras in insertion order.
        List<String> parts = new ArrayList<>();
        if (namespace != null) parts.add("namespace=" + namespace);
        if (pathContains != null) parts.add("path_contains=" + pathContains);
        if (category != null) parts.add("category=" + category);
        if (specificId != null) parts.add("id=" + specificId);
        extraFilters.forEach((k, v) -> parts.add(k + "=" + v));
        return parts.isEmpty() ? "(no filters)" : String.join(", ", parts);
    }
}
