/*
 * Inflates the layout with no parent, sets it up and starts a drag of "teh" from position 2, then
 * moves the drop point: before any showAt getmType is -1, at (120, 200) it is 1 with the position
 * and word carried through, and at (120, 400) it falls back to -1.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;

import com.lorrelix.ime.view.ScrollInfo;
import com.lorrelix.ime.view.SuggestionDeleteLayout;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A suggestion dragged into the zone above the keyboard is to be deleted; elsewhere it is not. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionDeleteTest {
    @Test
    public void dropInZoneDeletesTheSuggestion() {
        SuggestionDeleteLayout layout = (SuggestionDeleteLayout) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.suggestion_delete_layout, null);
        layout.setup(300, 1);
        layout.startScroll(new ScrollInfo("teh", 2, 1, 100, 500));
        assertEquals(-1, layout.getmType());
        layout.showAt(120, 200);
        assertEquals(1, layout.getmType());
        assertEquals(2, layout.getmPosition());
        assertEquals("teh", layout.getmWord());
        // Same x, lower y: leaving the zone clears the type again.
        layout.showAt(120, 400);
        assertEquals(-1, layout.getmType());
    }
}
