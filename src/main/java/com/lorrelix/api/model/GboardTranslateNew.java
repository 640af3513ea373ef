/*
 * Mirrors the nesting of the translation answer, data, then translations, then translatedText, so
 * it can be read by field name. Any absent level stays null.
 */
package com.lorrelix.api.model;

import java.util.List;

/** The answer of the cloud translation API: data.translations[].translatedText. */
public class GboardTranslateNew {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TranslationsBean> translations;

        public List<TranslationsBean> getTranslations() {
            return translations;
        }

        /**
         * Holds one translated string; the translations list keeps them in the order the server
         * sent them.
         */
        public static class TranslationsBean {
            private String translatedText;

            public String getTranslatedText() {
                return translatedText;
            }
        }
    }
}
