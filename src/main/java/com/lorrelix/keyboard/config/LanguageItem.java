package com.lorrelix.keyboard.config;

/**
 * A keyboard's translation pair: the language typed, the language translated to, and the hint of
 * the translation box.
 */
public class LanguageItem {
    private final String sourceCode;
    private final String targetCode;
    private final String hint;

    public LanguageItem(String sourceCode, String targetCode, String hint) {
        this.sourceCode = sourceCode;
        this.targetCode = targetCode;
        this.hint = hint;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public String getHint() {
        return hint;
    }
}
