/*
 * Three names for the same call: each forwards its tag and message to Logger.debug.
 */
package com.lorrelix.baselibrary.utils;

import com.lorrelix.util.Logger;

/** Debug logging through Logger. */
public class LogUtils {

    public static void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
