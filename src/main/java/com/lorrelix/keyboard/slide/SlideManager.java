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
        return PrefsUtils.getBoolean("SP_SLIDE_INPUT_OPEN", false);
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

    // The glide trail's colour: the default, or the one picked on the colour bar (its position).

    public boolean isDefaultColor() {
        return PrefsUtils.getBoolean("SP_SLIDE_TRAIL_DEFAULT", true);
    }

    public int getColorValue() {
        return PrefsUtils.getInt("SP_SLIDE_TRAIL_COLOR", 0);
    }

    public int getChangerId() {
        return PrefsUtils.getInt("SP_SLIDE_TRAIL_COLOR_PROGRESS", 0);
    }

    // The four slide options a settings backup keeps.
    public int getSlideFirst() { return PrefsUtils.getInt("SLIDE_OPTION_1", 0); }
    public void setSlideFirst(int value) { PrefsUtils.putInt("SLIDE_OPTION_1", value); }
    public int getSlideSecond() { return PrefsUtils.getInt("SLIDE_OPTION_2", 0); }
    public void setSlideSecond(int value) { PrefsUtils.putInt("SLIDE_OPTION_2", value); }
    public int getSlideThird() { return PrefsUtils.getInt("SLIDE_OPTION_3", 0); }
    public void setSlideThird(int value) { PrefsUtils.putInt("SLIDE_OPTION_3", value); }
    public int getSlideFourth() { return PrefsUtils.getInt("SLIDE_OPTION_4", 0); }
    public void setSlideFourth(int value) { PrefsUtils.putInt("SLIDE_OPTION_4", value); }
}
