package com.mellara.common.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Writes text files through a temporary file beside the target, so readers never see a
 * half-written file.
 */
public final class AtomicFileWriter {

    private AtomicFileWriter() {
    }

    /**
     * Writes UTF-8 text to {@code <target>.tmp}, then moves it over the target. Missing parent
     * directories are created.
     */
    public static void write(Path target, String text) throws IOException {
        // toAbsolutePath gives even a bare file name a parent directory to create.
        Files.createDirectories(target.toAbsolutePath().getParent());
        // The temp file sits in the target's directory so the move stays on one file system. A
        // .tmp left by a failed write is overwritten next time.
        Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.writeString(tmp, text, StandardCharsets.UTF_8);
        // ATOMIC_MOVE throws when the file system cannot move atomically. There is no copying
        // fallback.
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
