/*
 * Maps an integer keyboard type to a newly built KeyboardConfig, choosing among language-specific
 * XML layouts. The boolean given to the constructor decides the row variant for every language
 * case. Most cases do this by picking a different layout resource; four cases instead change the
 * row count on one shared layout. Each call to create builds a new configuration and reads
 * localized hint strings at that moment. The Persian case also reads the Arabic-number setting
 * then, so results can differ between calls. Unrecognized types fall through to a builder with
 * nothing set.
 */
package com.lorrelix.ime.lang

import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.keyboard.config.KeyboardConfig
import com.lorrelix.keyboard.config.LanguageItem
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.softkeyboard.view.ArabicNumSettings

/**
 * withRow is fixed for the life of the instance, so a caller that needs the other layout family
 * has to construct a second factory.
 */
class LanguageKeyboardFactory(private val withRow: Boolean) {

    /** Builds the keyboard configuration for a keyboard type; unknown types get a default configuration. */
    fun create(type: Int): KeyboardConfig {
        // All thirteen language cases share one pattern: id, parent, tag, language code, display
        // name, a LanguageItem whose second argument is "ar" in every case, and a layout. The
        // value passed to setKeyboardType always equals the matched type. Only the extra flags
        // differ between cases.
        return when (type) {
            // Turkish is the only case that calls setSwitchable(true); every other case leaves
            // that flag at the builder's default.
            30 -> KeyboardConfig.newBuilder()
                    .setId("global_turkey")
                    .setParent("english")
                    .setKeyboardType(30)
                    .setTag("global_turkey")
                    .setLanguage("tr")
                    .setSwitchable(true)
                    .setShowInMenu(true)
                    .setDisplayName("Türkçe")
                    .setLanguageItem(LanguageItem("tr", "ar", DimenUtils.getString(R.string.translate_hint_global_turkey)))
                    .setLayout(if (withRow) R.xml.turkey_keyboard_with_row else R.xml.turkey_keyboard)
                    .build()
            // English and type 6 are the only cases whose parent equals their own id; every other
            // case names english as its parent.
            2 -> KeyboardConfig.newBuilder()
                    .setId("english")
                    .setParent("english")
                    .setKeyboardType(2)
                    .setLanguage("en")
                    .setTag("english")
                    .setShowInMenu(true)
                    .setDisplayName("English")
                    .setLanguageItem(LanguageItem("en", "ar", DimenUtils.getString(R.string.translate_hint_english)))
                    .setLayout(if (withRow) R.xml.keyboard_english_with_row else R.xml.keyboard_english)
                    .build()
            // Type 6 and type 34 both use the Russian layouts and the Russian hint. Type 34
            // differs in having its own id, an English parent, and the number row and symbols
            // switched on.
            6 -> KeyboardConfig.newBuilder()
                    .setId("russian")
                    .setParent("russian")
                    .setKeyboardType(6)
                    .setLanguage("ru")
                    .setTag("russian")
                    .setShowInMenu(true)
                    .setDisplayName("Русский")
                    .setLanguageItem(LanguageItem("ru", "ar", DimenUtils.getString(R.string.translate_hint_global_russian)))
                    .setLayout(if (withRow) R.xml.keyboard_russian_with_row else R.xml.keyboard_russian)
                    .build()
            // Arabic is the only case whose LanguageItem passes the same code twice. Along with
            // Chinese, it is one of two cases that enable space auto-insert, and it shares
            // autoCorrect and fullWidth with Persian.
            31 -> KeyboardConfig.newBuilder()
                    .setId("global_arabic")
                    .setParent("english")
                    .setKeyboardType(31)
                    .setTag("global_arabic")
                    .setLanguage("ar")
                    .setShowInMenu(true)
                    .setDisplayName("العربية")
                    .setAutoCorrect(true)
                    .setSpaceAutoInsert(true)
                    .setFullWidth(true)
                    .setLanguageItem(LanguageItem("ar", "ar", DimenUtils.getString(R.string.translate_hint_global_arabic)))
                    .setLayout(if (withRow) R.xml.keyboard_arabic_with_row_ar else R.xml.keyboard_arabic)
                    .build()
            // French follows the plain pattern with no feature flags; withRow only swaps between
            // two separate layout resources.
            32 -> KeyboardConfig.newBuilder()
                    .setId("global_french")
                    .setParent("english")
                    .setKeyboardType(32)
                    .setLanguage("fr")
                    .setTag("french")
                    .setShowInMenu(true)
                    .setDisplayName("Français")
                    .setLanguageItem(LanguageItem("fr", "ar", DimenUtils.getString(R.string.translate_hint_global_french)))
                    .setLayout(if (withRow) R.xml.keyboard_french_with_row else R.xml.keyboard_french)
                    .build()
            // Persian turns on autoCorrect and fullWidth like Arabic, but leaves space auto-insert
            // unset.
            33 -> KeyboardConfig.newBuilder()
                    .setId("global_persian")
                    .setParent("english")
                    .setKeyboardType(33)
                    .setTag("global_persian")
                    .setLanguage("fa")
                    .setShowInMenu(true)
                    .setAutoCorrect(true)
                    .setDisplayName("فارسی")
                    .setFullWidth(true)
                    .setLanguageItem(LanguageItem("fa", "ar", DimenUtils.getString(R.string.translate_hint_global_persian)))
                    .setLayout(if (withRow) {
                        // The Arabic-number setting is consulted only when withRow is true;
                        // without the row, keyboard_persian_swift is used whatever the setting
                        // says. Example: withRow true and isArabicNum true yields
                        // keyboard_persian_swift_with_row_ar.
                        if (ArabicNumSettings.getInstance().isArabicNum) {
                            R.xml.keyboard_persian_swift_with_row_ar
                        } else {
                            // Reached with withRow true and isArabicNum false, so the row layout
                            // without the _ar suffix is chosen.
                            R.xml.keyboard_persian_swift_with_row
                        }
                    } else {
                        R.xml.keyboard_persian_swift
                    })
                    .build()
            // The layout choice here is identical to type 6; only identifiers and the number-row
            // and symbols flags separate the two Russian configurations.
            34 -> KeyboardConfig.newBuilder()
                    .setId("global_russian")
                    .setParent("english")
                    .setKeyboardType(34)
                    .setShowNumberRow(true)
                    .setSymbolsEnabled(true)
                    .setLanguage("ru")
                    .setTag("global_russian")
                    .setShowInMenu(true)
                    .setDisplayName("Русский")
                    .setLanguageItem(LanguageItem("ru", "ar", DimenUtils.getString(R.string.translate_hint_global_russian)))
                    .setLayout(if (withRow) R.xml.keyboard_russian_with_row else R.xml.keyboard_russian)
                    .build()
            // Spanish, Italian, German and Azerbaijani keep a single layout resource regardless of
            // withRow and express the choice through setRows instead: 4 when withRow is true, 2
            // otherwise.
            35 -> KeyboardConfig.newBuilder()
                    .setId("global_spanish")
                    .setParent("english")
                    .setKeyboardType(35)
                    .setLanguage("es")
                    .setTag("global_spanish")
                    .setShowInMenu(true)
                    .setDisplayName("Español")
                    .setLanguageItem(LanguageItem("es", "ar", DimenUtils.getString(R.string.translate_hint_global_spanish)))
                    .setRows(if (withRow) 4 else 2)
                    .setLayout(R.xml.spanish_keyboard)
                    .build()
            36 -> KeyboardConfig.newBuilder()
                    .setId("global_italy")
                    .setParent("english")
                    .setKeyboardType(36)
                    .setLanguage("it")
                    .setTag("global_italy")
                    .setShowInMenu(true)
                    .setDisplayName("Italiano")
                    .setLanguageItem(LanguageItem("it", "ar", DimenUtils.getString(R.string.translate_hint_global_italy)))
                    .setRows(if (withRow) 4 else 2)
                    .setLayout(R.xml.italy_keyboard)
                    .build()
            37 -> KeyboardConfig.newBuilder()
                    .setId("global_german")
                    .setParent("english")
                    .setKeyboardType(37)
                    .setLanguage("de")
                    .setTag("global_german")
                    .setShowInMenu(true)
                    .setDisplayName("Deutsch")
                    .setLanguageItem(LanguageItem("de", "ar", DimenUtils.getString(R.string.translate_hint_global_german)))
                    .setRows(if (withRow) 4 else 2)
                    .setLayout(R.xml.german_keyboard)
                    .build()
            38 -> KeyboardConfig.newBuilder()
                    .setId("global_azerbaijan")
                    .setParent("english")
                    .setKeyboardType(38)
                    .setLanguage("az")
                    .setTag("global_azerbaijan")
                    .setShowInMenu(true)
                    .setDisplayName("Azərbaycan")
                    .setLanguageItem(LanguageItem("az", "ar", DimenUtils.getString(R.string.translate_hint_global_azerbaijan)))
                    .setRows(if (withRow) 4 else 2)
                    .setLayout(R.xml.azerbaijan_keyboard)
                    .build()
            // Korean and Chinese are the two cases that set input mode 1 and shift; apart from
            // those, Korean follows the plain pattern.
            39 -> KeyboardConfig.newBuilder()
                    .setId("global_korea")
                    .setParent("english")
                    .setKeyboardType(39)
                    .setTag("global_korea")
                    .setInputMode(1)
                    .setLanguage("ko")
                    .setShift(true)
                    .setShowInMenu(true)
                    .setDisplayName("한국어")
                    .setLanguageItem(LanguageItem("ko", "ar", DimenUtils.getString(R.string.translate_hint_global_korea)))
                    .setLayout(if (withRow) R.xml.keyboard_korean_with_row else R.xml.keyboard_korean)
                    .build()
            // Chinese is the only case whose hint is a literal string instead of a resource read
            // through DimenUtils. It is also the only case that calls setCompose(false) and
            // assigns a second layout via setLayoutFor. It turns on every flag that any other case
            // uses except fullWidth and switchable.
            40 -> KeyboardConfig.newBuilder()
                    .setId("global_chinese")
                    .setParent("english")
                    .setKeyboardType(40)
                    .setTag("global_chinese")
                    .setInputMode(1)
                    .setLanguage("zh")
                    .setAutoCorrect(true)
                    .setSpaceAutoInsert(true)
                    .setShift(true)
                    .setShowInMenu(true)
                    .setShowNumberRow(true)
                    .setSymbolsEnabled(true)
                    .setCompose(false)
                    .setDisplayName("中文")
                    .setLayout(if (withRow) R.xml.chinese_keyboard_with_row else R.xml.chinese_keyboard)
                    .setLanguageItem(LanguageItem("zh", "ar", "请在这输入中文"))
                    // English layout used when switching away from the Chinese keyboard
                    .apply { setLayoutFor(2, if (withRow) R.xml.keyboard_english_hand_num else R.xml.keyboard_english_hand) }
                    .build()
            else -> {
                // Any type outside the thirteen listed, such as 0 or 3, gets this bare build: no
                // id, language, tag or layout is set, so the result carries only the builder's
                // defaults.
                KeyboardConfig.newBuilder().build()
            }
        }
    }
}
