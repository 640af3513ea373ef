package com.lorrelix.softkeyboard.translate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorrelix.baseapp.AppConfig;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.common.util.NetworkHelper;

import java.nio.charset.StandardCharsets;

/**
 * Settings and statistics of the translate feature: the provider order and hosts (stored by the
 * remote configuration, defaults google first), the request token, parsing the "single" answer,
 * and the events the translate panel reports.
 */
public class TranslateManager {
    private static final TranslateManager INSTANCE = new TranslateManager();
    private static final String TKK = "406398.2087938574";
    private static String lastResult;

    public static TranslateManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the last translation. */
    public static void clearCache() {
        lastResult = null;
    }

    /**
     * The translated text of a translate_a/single answer: the first element of each sentence of
     * its first array, joined.
     */
    public static String parseTranslation(String json) {
        JsonElement root = JsonParser.parseString(json);
        StringBuilder sb = new StringBuilder();
        if (root.isJsonArray() && root.getAsJsonArray().size() > 0 && root.getAsJsonArray().get(0).isJsonArray()) {
            for (JsonElement sentence : root.getAsJsonArray().get(0).getAsJsonArray()) {
                if (sentence.isJsonArray()) {
                    JsonArray parts = sentence.getAsJsonArray();
                    if (parts.size() > 0 && !parts.get(0).isJsonNull()) {
                        sb.append(parts.get(0).getAsString());
                    }
                }
            }
        }
        lastResult = sb.toString();
        return lastResult;
    }

    /** Providers in the order they are tried, e.g. "google,custom,old". */
    public String getCandidateOrder() {
        return PrefsUtils.getString("TRANSLATE_PROVIDER_ORDER", "google,custom,old");
    }

    /** The host of the custom and old providers; empty for the default one. */
    public String getHost() {
        return PrefsUtils.getString("TRANSLATE_HOST", "");
    }

    /** A second host tried once after a failure; empty for none. */
    public String getRetryHost() {
        return PrefsUtils.getString("TRANSLATE_RETRY_HOST", "");
    }

    /** Marks the statistics of a retried request. */
    public String getRetrySuffix() {
        return "_retry";
    }

    /** No network: a request would fail. */
    public boolean isUnavailable() {
        return !NetworkHelper.isOnline(BaseApp.context);
    }

    /** Translation is switched off in this install (restricted mode). */
    public boolean isNoneType() {
        return AppConfig.getInstance().isRestricted();
    }

    /** The request token ("tk") of the text. */
    public String generateToken(String text) {
        String[] parts = TKK.split("\\.");
        long b = Long.parseLong(parts[0]);
        long c = Long.parseLong(parts[1]);
        long a = b;
        for (byte value : text.getBytes(StandardCharsets.UTF_8)) {
            a += value & 0xFF;
            a = mix(a, "+-a^+6");
        }
        a = mix(a, "+-3^+b+-f");
        a ^= c;
        a &= 0xFFFFFFFFL;
        a %= 1000000L;
        return a + "." + (a ^ b);
    }

    private static long mix(long a, String ops) {
        for (int i = 0; i < ops.length() - 2; i += 3) {
            char ch = ops.charAt(i + 2);
            int shift = ch >= 'a' ? ch - 87 : ch - '0';
            long d = ops.charAt(i + 1) == '+' ? (a & 0xFFFFFFFFL) >>> shift : (a << shift) & 0xFFFFFFFFL;
            a = ops.charAt(i) == '+' ? (a + d) & 0xFFFFFFFFL : (a ^ d) & 0xFFFFFFFFL;
        }
        return a;
    }

    private EventTracker event() {
        return new EventTracker(BaseApp.context).event("Translate");
    }

    public void trackPopup(boolean shown) {
        event().param("popup", shown).send();
    }

    public void reportEvent(String name) {
        event().param("action", name).send();
    }

    public void trackOnOff(boolean on) {
        event().param("switch", on ? "on" : "off").send();
    }

    public void trackAppPackage(boolean fromPopup, String packageName) {
        event().param("package", packageName).param("popup", fromPopup).send();
    }

    public void reportShown(boolean shown, String packageName) {
        event().param("shown", shown).param("package", packageName).send();
    }

    public void trackClick(String name) {
        event().param("click", name).send();
    }

    public void trackSelectLanguage(String source, String target) {
        event().param("source", source).param("target", target).send();
    }

    public void trackSubmit(String source, String target, int length) {
        event().param("submit", source + "-" + target).param("length", length).send();
    }

    public void trackRequestResult(boolean fromPanel, boolean success, String source, String target, long millis, String suffix) {
        event().param("result" + suffix, success ? "success" : "fail").param("pair", source + "-" + target)
                .param("time", millis).param("panel", fromPanel).send();
    }
}
