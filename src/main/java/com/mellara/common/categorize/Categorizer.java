package com.mellara.common.categorize;

/**
 * Strategy interface for categorizing game objects into buckets (tabs/words).
 * Implementations should be thread-safe and cache results where possible.
 * 
 * @param <T> The type of object to categorize (e.g., Item, Block, SpawnEgg)
 */
public interface Categorizer<T> {
    
    /**
     * Categorize a single object into a bucket ID.
     * Should return a stable, lowercase identifier (e.g., "weapon", "tool", "food").
     * 
     * @param object The object to categorize
     * @return Category ID (never null, use "uncategorized" as fallback)
     */
    String categorize(T object);
    
    /**
     * Get all known category IDs that this categorizer can produce.
     * Useful for world word lists and UI.
     * 
     * @return Array of category IDs
     */
    String[] getKnownCategories();
}
