package com.lorrelix.baselibrary.utils;

import java.io.Closeable;

/** Closing streams, readers, cursors and databases without caring whether they are open. */
public class IoUtil {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
