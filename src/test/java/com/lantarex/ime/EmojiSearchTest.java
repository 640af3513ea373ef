package com.lantarex.ime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Looking up emoji by the word typed. */
// The native engine loads into one sandbox per JVM: every test that starts it runs in the same one.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiSearchTest {

    @Test
    public void wordFindsItsEmoji() {
        EmojiSearchEngine search = EmojiSearchEngine.getInstance();
        search.loadDictionaries();
        search.clear();
        search.process("party", new String[0], new int[0]);
        search.prepareResults();
        assertEquals(1, search.getResultsCount());
        assertEquals("🎉", search.getResult(0));
    }
}
