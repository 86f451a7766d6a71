package com.mellara.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * SHA-256 hashing to lowercase hex.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /** Hashes the UTF-8 bytes of the text. */
    public static String sha256(String text) {
        // Fixing UTF-8 keeps the hash independent of the platform's default charset.
        return sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String sha256(byte[] bytes) {
        try {
            // A new MessageDigest per call, so concurrent callers share no digest state. The
            // result is 64 lowercase hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
