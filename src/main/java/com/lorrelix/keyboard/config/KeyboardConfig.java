package com.lorrelix.keyboard.config;

import android.util.SparseIntArray;

import com.lorrelix.ime.lang.GlobalLangHelper;

/**
 * What one keyboard is: its name and id, the layout XML (and layouts per ime code), whether it is
 * a number or symbol page, and for global keyboards the ime code, language and dictionary state.
 * Built with {@link #builder()} (the Arabic set) or {@link #newBuilder()} (global keyboards).
 */
public class KeyboardConfig {
    private String id;
    private String name;
    private String alias;
    private int xml;
    private final SparseIntArray layouts = new SparseIntArray();
    private int numberRowType;
    private int layoutVariant;
    private boolean number;
    private boolean symbol;
    private float widthRatio = 1f;
    private String parent;
    private int imeCode = -1;
    private String tag;
    private String language;
    private boolean switchable;
    private boolean showInMenu;
    private String displayName;
    private LanguageItem languageItem;
    private boolean autoCorrect;
    private boolean spaceAutoInsert;
    private boolean fullWidth;
    private boolean showNumberRow;
    private boolean symbolsEnabled;
    private int rows;
    private int inputMode;
    private boolean shift;
    private boolean compose = true;
    private volatile boolean downloaded;
    private boolean altLayout;

    public static Builder builder() {
        return new Builder();
    }

    public static NewBuilder newBuilder() {
        return new NewBuilder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getXml() {
        return xml;
    }

    public int getImeCode() {
        return imeCode;
    }

    public String getKeyboardType() {
        return tag;
    }

    /** The dictionary's name, e.g. "global_turkey". */
    public String getDictionary() {
        return tag;
    }

    public String getDictName() {
        return getDictionary();
    }

    public LanguageItem getLanguageItem() {
        return languageItem;
    }

    public boolean isNumber() {
        return number;
    }

    public boolean isSymbol() {
        return symbol;
    }

    public boolean isAlwaysEnabled() {
        return number || symbol;
    }

    /** Global keyboards are the ones with an ime code of their own (types 30 and up). */
    public boolean isGlobalKeyboard() {
        return imeCode >= 30;
    }

    /** Global keyboards get their dictionary online. */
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

    /** Keyboards whose letters the engine composes (input mode 1) need it even with prediction off. */
    public boolean isEngineRequired() {
        return inputMode == 1;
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

    public boolean hasSymbolA() {
        return symbolsEnabled;
    }

    public boolean hasSymbolB() {
        return symbolsEnabled;
    }

    /** The keyboard's width as a part of the view's (1 = full width). */
    public float getWidthRatio() {
        return widthRatio;
    }

    /** How the engine takes the keyboard's letters (1: it composes them). */
    public int getInputMode() {
        return inputMode;
    }

    /** A global keyboard's name as the language list shows it. */
    public String getDisplayName() {
        return displayName;
    }

    /** The id the keyboard switcher knows it by: its id, or its name for the Arabic set. */
    public String getKeyboardId() {
        return id != null ? id : name;
    }

    public String getKeyboardName() {
        return name;
    }

    /** The keyboard type: a global keyboard's ime code. */
    public int getType() {
        return imeCode;
    }

    public boolean isNumberOnly() {
        return number;
    }

    public boolean isSymbolOnly() {
        return symbol;
    }

    /** Whether the keyboard shows its other layout (ime code 20: handwriting), flipped by the layout key. */
    public boolean isAltLayout() {
        return altLayout;
    }

    public void setAltLayout(boolean altLayout) {
        this.altLayout = altLayout;
    }

    /** The layout XML in use: the other layout while it is flipped on. */
    public int getLayoutXml() {
        return altLayout && layouts.get(20) != 0 ? layouts.get(20) : xml;
    }

    public boolean isHandwriteLayout() {
        return altLayout && layouts.get(20) != 0;
    }

    public boolean isHandWrite() {
        return isHandwriteLayout();
    }

    /** The two-letters-a-key layout (variant 2). */
    public boolean isCompactLayout() {
        return layoutVariant == 2;
    }

    /** Number and symbol pages keep their rows: no number row is added or removed on them. */
    public boolean isFixedLayout() {
        return number || symbol;
    }

    public boolean isExtraKeyDisabled() {
        return number || symbol;
    }

    /** Glide typing works on the letter keyboards. */
    public boolean supportsSlide() {
        return !number && !symbol;
    }

    public boolean isRtl() {
        return "arabic".equals(name) || "persianios".equals(name) || "fa".equals(language) || "ur".equals(language);
    }

    /** The engine's map of neighbouring keys ("a:qsz;b:vgn"); the keyboards here bring none. */
    public String getNearbyKeyMap() {
        return "";
    }

    /** An online dictionary for which the update check stored a version. */
    public boolean isUpdatable() {
        return isOnline() && GlobalLangHelper.INSTANCE.getOnlineVersion(getDictionary()) >= 0;
    }

    /** Builder of the Arabic keyboard set (ArabicKeyboardHelper, GlobalLangHelper groups). */
    public static class Builder {
        private final KeyboardConfig config = new KeyboardConfig();

        public Builder id(String id) {
            config.id = id;
            return this;
        }

        public Builder name(String name) {
            config.name = name;
            return this;
        }

        public Builder alias(String alias) {
            config.alias = alias;
            return this;
        }

        public Builder xml(int xml) {
            config.xml = xml;
            return this;
        }

        public Builder extraXml(int imeCode, int xml) {
            config.layouts.put(imeCode, xml);
            return this;
        }

        public Builder numberRowType(int numberRowType) {
            config.numberRowType = numberRowType;
            return this;
        }

        public Builder layoutVariant(int layoutVariant) {
            config.layoutVariant = layoutVariant;
            return this;
        }

        public Builder isNumber(boolean number) {
            config.number = number;
            return this;
        }

        public Builder isSymbol(boolean symbol) {
            config.symbol = symbol;
            return this;
        }

        public Builder symbol(boolean symbol) {
            config.symbol = symbol;
            return this;
        }

        public Builder widthRatio(float widthRatio) {
            config.widthRatio = widthRatio;
            return this;
        }

        public KeyboardConfig build() {
            if (config.id == null) {
                config.id = config.name;
            }
            return config;
        }
    }

    /** Builder of the global keyboards (LanguageKeyboardFactory). */
    public static class NewBuilder {
        private final KeyboardConfig config = new KeyboardConfig();

        public NewBuilder setId(String id) {
            config.id = id;
            config.name = id;
            return this;
        }

        public NewBuilder setParent(String parent) {
            config.parent = parent;
            return this;
        }

        public NewBuilder setKeyboardType(int type) {
            config.imeCode = type;
            return this;
        }

        public NewBuilder setTag(String tag) {
            config.tag = tag;
            return this;
        }

        public NewBuilder setLanguage(String language) {
            config.language = language;
            return this;
        }

        public NewBuilder setSwitchable(boolean switchable) {
            config.switchable = switchable;
            return this;
        }

        public NewBuilder setShowInMenu(boolean showInMenu) {
            config.showInMenu = showInMenu;
            return this;
        }

        public NewBuilder setDisplayName(String displayName) {
            config.displayName = displayName;
            return this;
        }

        public NewBuilder setLanguageItem(LanguageItem languageItem) {
            config.languageItem = languageItem;
            return this;
        }

        public NewBuilder setLayout(int xml) {
            config.xml = xml;
            return this;
        }

        public NewBuilder setLayoutFor(int imeCode, int xml) {
            config.layouts.put(imeCode, xml);
            return this;
        }

        public NewBuilder setAutoCorrect(boolean autoCorrect) {
            config.autoCorrect = autoCorrect;
            return this;
        }

        public NewBuilder setSpaceAutoInsert(boolean spaceAutoInsert) {
            config.spaceAutoInsert = spaceAutoInsert;
            return this;
        }

        public NewBuilder setFullWidth(boolean fullWidth) {
            config.fullWidth = fullWidth;
            return this;
        }

        public NewBuilder setShowNumberRow(boolean showNumberRow) {
            config.showNumberRow = showNumberRow;
            return this;
        }

        public NewBuilder setSymbolsEnabled(boolean symbolsEnabled) {
            config.symbolsEnabled = symbolsEnabled;
            return this;
        }

        public NewBuilder setRows(int rows) {
            config.rows = rows;
            return this;
        }

        public NewBuilder setInputMode(int inputMode) {
            config.inputMode = inputMode;
            return this;
        }

        public NewBuilder setShift(boolean shift) {
            config.shift = shift;
            return this;
        }

        public NewBuilder setCompose(boolean compose) {
            config.compose = compose;
            return this;
        }

        public KeyboardConfig build() {
            return config;
        }
    }
}
