/*
 * Three separate checks: parsing a JSON translation answer, saving and reading a language pair per
 * keyboard id through the TranslationHistory instance, and converting Cyrillic to Latin.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.lorrelix.baselibrary.utils.QazaqConverter;
import com.lorrelix.softkeyboard.translate.TranslateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import history.TranslationHistory;

/** The translate panel's answer parsing, per-keyboard language pair, and Qazaq Latin output. */
@RunWith(RobolectricTestRunner.class)
public class TranslatePanelTest {
    @Test
    public void singleAnswerIsJoinedFromItsSentences() {
        // The first array holds [translation, source, null] triples; parseTranslation joins the
        // first string of each, so "Hello " and "friend" give "Hello friend" and the Arabic
        // sources are dropped.
        String json = "[[[\"Hello \",\"مرحبا \",null],[\"friend\",\"صديق\",null]],null,\"ar\"]";
        assertEquals("Hello friend", TranslateManager.parseTranslation(json));
    }

    @Test
    public void languagePairIsKeptPerKeyboard() {
        TranslationHistory history = TranslationHistory.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(Pair.create("ar", "en"), history.getLanguages(13, "ar", "en"));
        history.saveLanguages(13, "ar", "fr");
        // Once saved, keyboard 13 ignores the passed defaults, while keyboard 2 still gets its
        // own.
        assertEquals(Pair.create("ar", "fr"), history.getLanguages(13, "ar", "en"));
        assertEquals(Pair.create("en", "ar"), history.getLanguages(2, "en", "ar"));
    }

    @Test
    public void kazakhCyrillicBecomesLatin() {
        assertEquals("Qazaqstan", QazaqConverter.convert("Қазақстан"));
    }
}
