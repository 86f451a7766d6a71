package com.mellara.common.util;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

/**
 * Sanitizes filesystem paths and ResourceLocation components for safe file writing,
 * and enforces root sandbox rules to prevent path traversal.
 */
public final class PathSanitizer {

    private PathSanitizer() {
    }

    public static Path toPath(ResourceLocation rl) {
        return toPath(rl, ".json");
    }

    public static Path toPath(ResourceLocation rl, String extension) {
        String namespace = sanitize(rl.m_135827_());
        String path = sanitize(rl.m_135815_());
        return Path.of(namespace, path + extension);
    }

    public static String toFlatFilename(ResourceLocation rl) {
        // Slashes become underscores so the result is a single filename; "a:b/c" gives
        // "a__b_c.json".
        return sanitize(rl.m_135827_()) + "__" + sanitize(rl.m_135815_()).replace('/', '_') + ".json";
    }

    public static String toSafeString(ResourceLocation rl) {
        return sanitize(rl.m_135827_()) + "__" + sanitize(rl.m_135815_()).replace('/', '_');
    }

    /**
     * Replaces characters that are invalid in Windows filenames with underscores; '/' is left in,
     * so a path component can still name subdirectories.
     */
    public static String sanitize(String component) {
        String s = component.replace(':', '_').replace('\\', '_').replace('?', '_')
                .replace('*', '_').replace('"', '_').replace('<', '_')
                .replace('>', '_').replace('|', '_');
        // Prevent path traversal
        if (s.equals(".") || s.equals("..")) {
            // "." becomes "_" and ".." becomes "_.", so neither can refer to the current or parent
            // directory.
            s = "_" + s.substring(1);
        }
        // Any name made only of dots, such as "...", becomes "_dots"; an empty string is returned
        // unchanged.
        if (!s.isEmpty() && s.chars().allMatch(c -> c == '.')) {
            s = "_dots";
        }
        return s;
    }

    /**
     * Ensures the candidate path is within the root directory.
     * Throws IOException if the candidate resolves outside the root.
     */
    public static Path assertWithinRoot(Path root, Path candidate) throws IOException {
        // Both paths are normalized before the prefix check so ".." segments in the candidate are
        // resolved first; startsWith compares whole path elements, so a sibling "/rootX" does not
        // match "/root".
        Path rootNorm = root.toAbsolutePath().normalize();
        Path resolved = candidate.isAbsolute()
                ? candidate.toAbsolutePath().normalize()
                : rootNorm.resolve(candidate).toAbsolutePath().normalize();
        if (!resolved.startsWith(rootNorm)) {
            throw new IOException("Refusing path outside root: " + candidate + " (root: " + rootNorm + ")");
        }
        return resolved;
    }
}
