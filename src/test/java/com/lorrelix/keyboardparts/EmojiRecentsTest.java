/*
 * Checks through EmojiconRecentsManager that an emoji picked twice from the candidates is kept
 * once and moved to the front of the recents.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;

import android.view.emojicon.EmojiconRecentsManager;
import android.view.emojicon.emoji.Emojicon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An emoji picked from the candidates moves to the front of the recents, once. */
@RunWith(RobolectricTestRunner.class)
public class EmojiRecentsTest {
    @Test
    public void pickedEmojiMovesToTheFront() {
        EmojiconRecentsManager recents = EmojiconRecentsManager.getInstance(RuntimeEnvironment.getApplication());
        // Cleared first so recents left from earlier use of the instance do not count.
        recents.clear();
        recents.addRecentFromCandidate(new Emojicon("😀"));
        recents.addRecentFromCandidate(new Emojicon("🔥"));
        // Picking 😀 again gives the order 😀, 🔥 with size 2 rather than a third entry.
        recents.addRecentFromCandidate(new Emojicon("😀"));
        assertEquals(2, recents.size());
        assertEquals("😀", recents.get(0).getEmoji());
        assertEquals("🔥", recents.get(1).getEmoji());
    }
}
