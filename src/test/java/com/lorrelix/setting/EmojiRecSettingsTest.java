/*
 * Toggles the EmojiRecSettings singleton and checks both its getter and the stored preference.
 */
package com.lorrelix.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrelix.baselibrary.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The emoji-suggestion switch: on by default, and a change is kept in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class EmojiRecSettingsTest {

    @Test
    public void switchingEmojiSuggestionsOffIsSaved() {
        EmojiRecSettings settings = EmojiRecSettings.getInstance();
        assertTrue(settings.isEmojiRecEnabled());
        settings.setEmojiRecEnabled(false);
        assertFalse(settings.isEmojiRecEnabled());
        // The fallback passed is true, so false here means the setting was written.
        assertFalse(PrefsUtils.getBoolean("ENGINE_EMOJI_REC", true));
        // Turns it back on so later tests see the default.
        settings.setEmojiRecEnabled(true);
    }
}
