package com.mellara.common.audit;

import com.mellara.MellaRa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Central registry of all audit modules.
 */
public final class AuditorRegistry {

    private static final Map<String, Auditor> AUDITORS = new ConcurrentHashMap<>();

    private AuditorRegistry() {}

    /** Register an auditor. Later registrations with the same ID overwrite earlier ones. */
    public static void register(Auditor auditor) {
        // A null auditor or a null ID makes ConcurrentHashMap throw a NullPointerException.
        AUDITORS.put(auditor.getId(), auditor);
    }

    /** Look up an auditor by its stable ID. */
    public static Optional<Auditor> get(String id) {
        // A null ID also throws here instead of returning empty.
        return Optional.ofNullable(AUDITORS.get(id));
    }

    /** All registered auditors. */
    public static Collection<Auditor> getAll() {
        // This is a live read-only view, so registrations made later show up in it.
        return Collections.unmodifiableCollection(AUDITORS.values());
    }

    /** All registered auditor IDs. */
    public static Set<String> getIds() {
        return Collections.unmodifiableSet(AUDITORS.keySet());
    }

    /** Check whether an auditor ID is registered. */
    public static boolean exists(String id) {
        return AUDITORS.containsKey(id);
    }

    /**
     * All registered auditors that are not post-processors.
     *
     * @return list of standard auditors
     */
    public static List<Auditor> getStandardAuditors() {
        // ConcurrentHashMap has no defined order, so the order of the returned list is
        // unspecified; use resolve when order matters.
        return AUDITORS.values().stream()
                .filter(a -> !a.isPostProcessor())
                .collect(Collectors.toList());
    }

    /**
     * All registered post-processor auditors.
     *
     * @return list of post-processor auditors
     */
    public static List<Auditor> getPostProcessors() {
        return AUDITORS.values().stream()
                .filter(Auditor::isPostProcessor)
                .collect(Collectors.toList());
    }

    /**
     * Resolve an ordered list of IDs to auditor instances, preserving the order of the input.
     *
     * <p>Includes post-processors if their IDs appear in the list. Invalid IDs are
     * skipped with a warning rather than throwing.
     *
     * @param ids ordered list of auditor IDs to resolve
     * @return list of resolved auditors in the same order as the input
     */
    public static List<Auditor> resolve(List<String> ids) {
        List<Auditor> resolved = new ArrayList<>();
        // Duplicate IDs are resolved each time they appear, so the same auditor can run more than
        // once.
        for (String id : ids) {
            Optional<Auditor> opt = get(id);
            if (opt.isPresent()) {
                resolved.add(opt.get());
            } else {
                // An unknown ID is only logged and skipped, so an empty result is possible when
                // every ID is wrong.
                MellaRa.LOGGER.warn("Requested auditor '{}' not found in registry, skipping", id);
            }
        }
        return resolved;
    }
}
