/*
 * Hashes the text's UTF-8 bytes with MD5 into a 32-character lowercase hex string; any failure,
 * null text included, returns an empty string.
 */
package com.lorrelix.baselibrary.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Url helpers: md5 names a downloaded file after its url. */
public class UrlUtils {
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking lifts a signed byte into 0-255, so -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
