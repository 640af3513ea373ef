package com.lantarex.ime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.setting.EmojiRecSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Typing through the word engine the way the typing path drives it. */
// The native engine loads into one sandbox per JVM: every test that starts it runs in the same one.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordCandidatesTest {

    static Engine prepare(String language) throws InterruptedException {
        Engine engine = Engine.getInstance(language);
        KeyboardConfig config = KeyboardConfig.newBuilder().setId(language).setTag(language).build();
        engine.prepareForKeyboard(BaseApp.appContext, config);
        engine.resetBusyFlagAsync();
        for (int i = 0; i < 100 && !engine.isReady(); i++) {
            Thread.sleep(50);
        }
        assertTrue(engine.isReady());
        engine.reset();
        return engine;
    }

    static List<String> type(Engine engine, String letters) {
        int count = 0;
        for (char c : letters.toCharArray()) {
            count = engine.processKeys(new char[]{c}, new short[]{0}, false);
        }
        List<String> words = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            words.add(engine.getResult(i));
        }
        return words;
    }

    @Test
    public void firstLettersShowWordsBeginningWithThem() throws Exception {
        Engine engine = prepare("english");
        List<String> words = type(engine, "hap");
        assertEquals("hap", words.get(0));
        assertEquals("happy", words.get(1));
        // after the words going on from "hap" come only corrections, such as "had"
        for (int i = 1; i < words.size(); i++) {
            assertTrue(words.get(i), words.get(i).startsWith("hap") || engine.getResultCorrectedFlag(i) == 1);
        }
        assertTrue(words.contains("had"));
    }

    @Test
    public void misspeltWordOffersItsCorrectionWithTheMarkedLetter() throws Exception {
        Engine engine = prepare("english");
        List<String> words = type(engine, "wprd");
        assertEquals("word", words.get(1));
        assertEquals(1, engine.getResultCorrectedFlag(1));
        // one type per letter of "word": the replaced 'o' gets type 1, an underline
        assertArrayEquals(new int[]{0, 1, 0, 0}, engine.getSymbolFlags());
    }

    @Test
    public void committedWordIsOfferedAgainAfterTheEngineReloads() throws Exception {
        Engine engine = prepare("french");
        type(engine, "zorblat");
        engine.addHistory("zorblat");
        engine.resetAsync();
        engine = prepare("french");
        assertTrue(new File(BaseApp.appContext.getFilesDir(), "french.2bin").exists());
        assertEquals("zorblat", type(engine, "zor").get(1));
    }

    @Test
    public void committedWordBringsItsNextWord() throws Exception {
        Engine engine = prepare("arabic");
        int count = engine.addHistoryWord("رمضان");
        assertTrue(count > 0);
        assertEquals("كريم", engine.getResult(0));
    }

    @Test
    public void arabicWordOffersItsEmojiOnlyWhileEmojiSuggestionsAreOn() throws Exception {
        Engine engine = prepare("arabic");
        List<String> words = type(engine, "قهوة");
        assertTrue(engine.isNthResultEmoji(words.indexOf("☕")));
        EmojiRecSettings.getInstance().setEmojiRecEnabled(false);
        try {
            engine = prepare("arabic");
            assertFalse(type(engine, "قهوة").contains("☕"));
        } finally {
            EmojiRecSettings.getInstance().setEmojiRecEnabled(true);
        }
    }

    @Test
    public void savingOverAnExistingUserDictionaryKeepsItsWords() throws Exception {
        Engine engine = prepare("english");
        engine.addHistory("quorbix");
        engine.resetAsync();
        engine = prepare("english");
        engine.addHistory("quorbat");
        engine.resetAsync();
        engine = prepare("english");
        List<String> words = type(engine, "quorb");
        assertTrue(words.contains("quorbix"));
        assertTrue(words.contains("quorbat"));
        assertFalse(new File(BaseApp.appContext.getFilesDir(), "english.2bin.temp").exists());
    }
}
