/*
 * Process-wide singleton that holds whether emoji recommendation is on. The value is read once
 * from preferences when the class loads, defaulting to true, and is written back only when a
 * setter call actually changes it.
 */
package com.lorrelix.setting;

import com.lorrelix.baselibrary.utils.PrefsUtils;

public class EmojiRecSettings {
    private static final EmojiRecSettings INSTANCE = new EmojiRecSettings();

    public static EmojiRecSettings getInstance() {
        return INSTANCE;
    }

    private EmojiRecSettings() {
        emojiRecEnabled = PrefsUtils.getBoolean(EMOJI_REC_KEY, true);
    }

    private boolean emojiRecEnabled;

    public boolean isEmojiRecEnabled() {
        return emojiRecEnabled;
    }

    private static final String EMOJI_REC_KEY = "ENGINE_EMOJI_REC";

    public void setEmojiRecEnabled(boolean emojiRecEnabled) {
        if (this.emojiRecEnabled != emojiRecEnabled) {
            this.emojiRecEnabled = emojiRecEnabled;
            PrefsUtils.putBoolean(EMOJI_REC_KEY, emojiRecEnabled);
        }
    }


}
