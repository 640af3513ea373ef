package com.lorrelix.ime.cursor;

/**
 * Which optional typing features a global keyboard type supports, by feature code. No feature is
 * listed for any type yet, so every check answers false.
 */
public class ImeFeatureChecks {

    public static boolean supportedByType2(int featureCode) {
        return false;
    }

    public static boolean supportedByType31(int featureCode) {
        return false;
    }

    public static boolean supportedByType32(int featureCode) {
        return false;
    }

    public static boolean supportedByType33(int featureCode) {
        return false;
    }

    public static boolean supportedByType34(int featureCode) {
        return false;
    }

    public static boolean supportedByType35(int featureCode) {
        return false;
    }
}
