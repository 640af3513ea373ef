package com.lorrelix.keyboard.slide;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/**
 * Glide typing: drawing a word across the keys. Off until the user turns it on.
 */
public class SlideManager {
    private static final SlideManager INSTANCE = new SlideManager();

    public static SlideManager getInstance() {
        return INSTANCE;
    }

    public boolean isSlideEnabled() {
        return PrefsUtils.getBoolean("IS_SLIDE_OPEN", false);
    }

    private boolean slideSupported = true;

    /** Whether the keyboard shown takes glide typing (letter keyboards do). */
    public void setSlideSupported(boolean supported) {
        slideSupported = supported;
    }

    /** Glide typing is on and the keyboard shown takes it. */
    public boolean isEnabled() {
        return isSlideEnabled() && slideSupported;
    }
}
