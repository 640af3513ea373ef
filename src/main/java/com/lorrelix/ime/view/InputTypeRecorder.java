package com.lorrelix.ime.view;

/** The input helper type of the current editor. */
public class InputTypeRecorder {
    private static int currentType;

    public static void setCurrentType(int type) {
        currentType = type;
    }
}
