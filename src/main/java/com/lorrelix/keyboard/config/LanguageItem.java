package com.lorrelix.keyboard.config;

/** The translation pair of a keyboard's language and the hint shown in the translate box. */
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
