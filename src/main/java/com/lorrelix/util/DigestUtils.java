/*
 * Hashes bytes with SHA-256 into a 32-byte digest, taking a fresh MessageDigest on each call so no
 * digest state is shared.
 */
package com.lorrelix.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Message digests (SHA-256). */
public class DigestUtils {
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
