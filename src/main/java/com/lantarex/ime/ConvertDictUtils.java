package com.lantarex.ime;

/**
 * Tracks whether user dictionaries are being converted to a new format; the engine leaves its
 * dictionary files alone meanwhile.
 */
public class ConvertDictUtils {
    private static final ConvertDictUtils INSTANCE = new ConvertDictUtils();
    private volatile boolean converting;

    public static ConvertDictUtils getInstance() {
        return INSTANCE;
    }

    public boolean isConverting() {
        return converting;
    }
}
