/*
 * Chooses key sounds by key code. playKeyClick plays a numbered function-key sound for codes 10,
 * -5 and -7. updateKeySound starts or stops the ordinary key sound for every other code, and a
 * static flag records whether that sound was started.
 */
package com.lorrelix.util;

import android.view.View;

import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.sound.SoundManager;

public class KeySoundUtil {

    private static boolean soundStarted;

    public static void playKeyClick(final int primaryCode, boolean isInRepeat, View viewToPerformHapticFeedbackOn) {
        switch (primaryCode) {
            case 10:
                SoundManager.getInstance().playFunctionKeySound(2, viewToPerformHapticFeedbackOn);
                break;
            case -5:
                // For this code the sound plays only on the initial press, not on each repeat.
                if (!isInRepeat) {
                    SoundManager.getInstance().playFunctionKeySound(1, viewToPerformHapticFeedbackOn);
                }
                break;
            case -7:
                SoundManager.getInstance().playFunctionKeySound(3, viewToPerformHapticFeedbackOn);
                break;
        }
    }

    public static void updateKeySound(int code, View viewToPerformHapticFeedbackOn) {
        if (code != -5 && code != -7 && code != 10) {
            // While a key repeats, the sound is stopped once and the flag is cleared, so later
            // repeat calls do nothing; otherwise each call starts the sound again.
            if (KeyboardView.isKeyRepeating()) {
                if (soundStarted) {
                    SoundManager.getInstance().stopKeySound(viewToPerformHapticFeedbackOn);
                    soundStarted = false;
                }
            } else {
                soundStarted = true;
                SoundManager.getInstance().startKeySound(viewToPerformHapticFeedbackOn);
            }
        }
    }
}
