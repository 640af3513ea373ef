/*
 * Carries one translation record in seven public final fields set only by the constructor.
 * Arguments run sourceLang, targetLang, type, source, result, version, deviceId; all are Strings,
 * so swapping two still compiles.
 */
package com.lorrelix.api.model;

/** One translation for the statistics: languages, result kind ("ga" done, "xn" failed), texts. */
public class TranslateItem {
    public final String sourceLang;
    public final String targetLang;
    public final String type;
    public final String source;
    public final String result;
    public final String version;
    public final String deviceId;

    public TranslateItem(String sourceLang, String targetLang, String type, String source, String result,
                         String version, String deviceId) {
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        this.type = type;
        this.source = source;
        this.result = result;
        this.version = version;
        this.deviceId = deviceId;
    }
}
