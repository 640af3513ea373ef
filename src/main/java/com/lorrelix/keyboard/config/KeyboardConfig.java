package com.lorrelix.keyboard.config;

import android.util.SparseIntArray;

/**
 * One keyboard: its id, type (imeCode), dictionary, layout XML and typing options. Keyboards of the
 * global languages ("global_*" dictionaries) get their dictionary by download.
 */
public class KeyboardConfig {
    private String id;
    private String name;
    private String parent;
    private int keyboardType;
    private String tag;
    private String language;
    private String displayName;
    private LanguageItem languageItem;
    private int layout;
    private final SparseIntArray layoutFor = new SparseIntArray();
    private boolean switchable, showInMenu, autoCorrect, spaceAutoInsert, fullWidth, shift, showNumberRow,
            symbolsEnabled, symbol;
    private boolean compose = true;
    private int inputMode;
    private int rows;
    private volatile boolean downloaded;

    public static Builder builder() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public int getImeCode() {
        return keyboardType;
    }

    /** The dictionary's name, e.g. "global_turkey". */
    public String getDictionary() {
        return tag;
    }

    public String getDictName() {
        return getDictionary();
    }

    public boolean isOnline() {
        return tag != null && tag.startsWith("global_");
    }

    public boolean isOnlineLanguage() {
        return isOnline();
    }

    /** Every downloaded dictionary has to be present on the device, so each is checked. */
    public boolean isNeedDownload() {
        return isOnline();
    }

    /** A downloaded dictionary comes as a word list and a word-pair file. */
    public boolean isMultiFileDict() {
        return isOnline();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isDictDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDictDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** Keyboards whose letters the engine composes (input mode 1) need it even with prediction off. */
    public boolean isEngineRequired() {
        return inputMode == 1;
    }

    public static class Builder {
        private final KeyboardConfig c = new KeyboardConfig();

        public Builder id(String id) { c.id = id; return this; }
        public Builder name(String name) { c.name = name; return this; }
        public Builder symbol(boolean symbol) { c.symbol = symbol; return this; }
        public Builder xml(int xml) { c.layout = xml; return this; }
        public Builder setId(String id) { c.id = id; return this; }
        public Builder setParent(String parent) { c.parent = parent; return this; }
        public Builder setKeyboardType(int type) { c.keyboardType = type; return this; }
        public Builder setTag(String tag) { c.tag = tag; return this; }
        public Builder setLanguage(String language) { c.language = language; return this; }
        public Builder setSwitchable(boolean switchable) { c.switchable = switchable; return this; }
        public Builder setShowInMenu(boolean show) { c.showInMenu = show; return this; }
        public Builder setDisplayName(String displayName) { c.displayName = displayName; return this; }
        public Builder setLanguageItem(LanguageItem item) { c.languageItem = item; return this; }
        public Builder setLayout(int layout) { c.layout = layout; return this; }
        public Builder setLayoutFor(int type, int layout) { c.layoutFor.put(type, layout); return this; }
        public Builder setAutoCorrect(boolean on) { c.autoCorrect = on; return this; }
        public Builder setSpaceAutoInsert(boolean on) { c.spaceAutoInsert = on; return this; }
        public Builder setFullWidth(boolean on) { c.fullWidth = on; return this; }
        public Builder setInputMode(int mode) { c.inputMode = mode; return this; }
        public Builder setShift(boolean on) { c.shift = on; return this; }
        public Builder setRows(int rows) { c.rows = rows; return this; }
        public Builder setShowNumberRow(boolean on) { c.showNumberRow = on; return this; }
        public Builder setSymbolsEnabled(boolean on) { c.symbolsEnabled = on; return this; }
        public Builder setCompose(boolean on) { c.compose = on; return this; }

        public KeyboardConfig build() {
            return c;
        }
    }
}
