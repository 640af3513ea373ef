package com.lorrelix.softkeyboard.skin;

import android.graphics.drawable.AnimationDrawable;

/**
 * An animated skin background (frame by frame). The keyboard pauses it while its views are
 * rebuilt and resumes it after.
 */
public class AnimatedSkinDrawable extends AnimationDrawable {

    public void pauseAnimation() {
        setVisible(false, false);
    }

    public void resumeAnimation() {
        setVisible(true, false);
    }
}
