package com.lantarex.ime;

/** Which word engines are ready; a keyboard whose engine is not ready is not offered. */
public class EngineFlags {
    public static boolean globalReady;
    public static boolean arabicReady;
    public static boolean latinReady;
}
