package com.lantarex.ime;

/** What the engine side knows of the input method while it runs. */
public class ImeRuntime {
    /** The id of the keyboard the input method shows now (set on each keyboard switch). */
    public static String currentKeyboardId;
}
