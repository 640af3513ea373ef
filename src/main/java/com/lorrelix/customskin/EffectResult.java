package com.lorrelix.customskin;

/** An effect made ready for the skin being edited: its folder, its md5, and whether it came with a re-edited skin. */
public class EffectResult {
    private final String pathValue;
    private final String md5Value;
    private final boolean reedit;

    public EffectResult(String pathValue, String md5Value, boolean reedit) {
        this.pathValue = pathValue;
        this.md5Value = md5Value;
        this.reedit = reedit;
    }

    public String getPathValue() { return pathValue; }
    public String getMd5Value() { return md5Value; }
    public boolean isReedit() { return reedit; }
}
