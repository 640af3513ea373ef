package com.lorrelix.ime.cursor;

/**
 * Which typing features each keyboard type offers. Feature codes: 1 word prediction, 2 correction,
 * 3 glide typing, 4 emoji suggestions.
 */
public class ImeFeatureChecks {
    public static final int PREDICT = 1, CORRECT = 2, SLIDE = 3, EMOJI = 4;

    /** English-style keyboards: all of them. */
    public static boolean supportedByType2(int feature) {
        return feature >= PREDICT && feature <= EMOJI;
    }

    /** Arabic: all of them. */
    public static boolean supportedByType31(int feature) {
        return supportedByType2(feature);
    }

    /** French: no emoji suggestions. */
    public static boolean supportedByType32(int feature) {
        return feature >= PREDICT && feature <= SLIDE;
    }

    /** Persian: prediction and correction. */
    public static boolean supportedByType33(int feature) {
        return feature == PREDICT || feature == CORRECT;
    }

    /** Russian: prediction and correction. */
    public static boolean supportedByType34(int feature) {
        return supportedByType33(feature);
    }

    /** The four-row European keyboards: prediction and correction. */
    public static boolean supportedByType35(int feature) {
        return supportedByType33(feature);
    }
}
