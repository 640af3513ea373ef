/*
 * Turns bytes into lower-case hex, two characters per byte; null input gives null.
 */
package com.lorrelix.util;

/** Bytes as lower-case hex text. */
public class HexUtils {
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking drops the sign extension, so byte -1 gives 15 and 15, which is "ff".
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
