/*
 * Tests the word engine directly, without the input method service. prepare gets the language's
 * shared Engine, sets it up for that language's keyboard, waits until it reports ready, and clears
 * leftover input. type feeds letters one at a time and reads the candidates of the last call. Some
 * tests close the engine with resetAsync and prepare it again, to check what reaches the next
 * load: user words saved over two sessions, or a dictionary loading despite a stray index file.
 */
package com.lantarex.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.keyboard.config.KeyboardConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The word engine's own rules that the service-level CandidateBarTest does not reach: the next word
 * after a committed one, and saving over a user dictionary that already has words.
 */
// The native engine loads into one sandbox per JVM: every test that starts it runs in the same one.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordCandidatesTest {

    static Engine prepare(String language) throws InterruptedException {
        Engine engine = Engine.getInstance(language);
        KeyboardConfig config = KeyboardConfig.newBuilder().setId(language).setTag(language).build();
        engine.prepareForKeyboard(BaseApp.appContext, config);
        engine.resetBusyFlagAsync();
        // Polls at most 100 times at 50 ms, so about 5 seconds, before the readiness assertion
        // fails.
        for (int i = 0; i < 100 && !engine.isReady(); i++) {
            Thread.sleep(50);
        }
        assertTrue(engine.isReady());
        // Engine.getInstance hands out one engine per language, so letters a previous test typed
        // would otherwise still be in it.
        engine.reset();
        return engine;
    }

    static List<String> type(Engine engine, String letters) {
        int count = 0;
        for (char c : letters.toCharArray()) {
            // Each call returns the candidate count for the letters so far; only the last one
            // matters, and getResult reads those candidates.
            count = engine.processKeys(new char[]{c}, new short[]{0}, false);
        }
        List<String> words = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            words.add(engine.getResult(i));
        }
        return words;
    }

    @Test
    public void committedWordBringsItsNextWord() throws Exception {
        Engine engine = prepare("arabic");
        // The committed word's count covers its next words, which getResult then reads without any
        // letters typed.
        int count = engine.addHistoryWord("رمضان");
        assertTrue(count > 0);
        assertEquals("كريم", engine.getResult(0));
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
        // After the two saves, the temporary file used while writing must be gone.
        assertFalse(new File(BaseApp.appContext.getFilesDir(), "english.2bin.temp").exists());
    }

    @Test
    public void aLeftoverIndexIsDroppedAndTheDictionaryStillLoadsNextTime() throws Exception {
        // createNewFile returns true only if the file did not exist, so this also checks that the
        // test starts without a French index.
        assertTrue(new File(BaseApp.appContext.getFilesDir(), "french.index").createNewFile());
        Engine engine = prepare("french");
        engine.resetAsync();
        engine = prepare("french");
        assertTrue(type(engine, "bonj").contains("bonjour"));
    }
}
