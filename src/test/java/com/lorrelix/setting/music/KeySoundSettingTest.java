/*
 * Tests that the key sound setting reaches the keyboard. The first test turns sound off, turns it
 * on with the switch in VoVSettingActivity and taps 'a' on a live keyboard. The second stores each
 * value through settings.SettingsStore before starting a new keyboard and expects a play only when
 * on. Both reach the private soundPool of the SoundManager singleton by reflection and check
 * whether R.raw.key_click was played.
 */
package com.lorrelix.setting.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.SwitchCompat;

import com.lorrelix.KeyboardHost;
import com.lorrelix.MainActivity;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/** The key sound turned on in the settings tab's sound screen is played by the keyboard. */
// The native engine loads into one sandbox per JVM: this runs in the same one as the keyboard's tests.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeySoundSettingTest {

    @Test
    public void keySoundTurnedOnIsPlayedByTheKeyboard() throws Exception {
        SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
        EditorInfo info = new EditorInfo();
        KeyboardHost.open(ime, Robolectric.buildActivity(Activity.class).setup().get(), info);
        ime.getKeyboardSwitcher().load(info, "english");
        // Starts with sound off, so the switch begins unchecked and a later play can only come
        // from the click.
        SoundManager.getInstance().setKeySoundEnabled(false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 2);
        Activity tab = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // The keyboard_music row only records an intent, which is then used to build
        // VoVSettingActivity.
        tab.findViewById(R.id.keyboard_music).performClick();
        Activity screen = Robolectric.buildActivity(VoVSettingActivity.class, shadowOf(tab).getNextStartedActivity())
                .setup().visible().get();
        // Drains the looper so the screen has bound its switch state before isChecked is read.
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat keySound = screen.findViewById(R.id.cbKeySound);
        assertFalse(keySound.isChecked());
        keySound.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Plays from earlier steps are cleared, so only the tap below counts.
        ShadowSoundPool pool = Shadow.extract(soundPool());
        pool.clearPlayed();
        tap(ime.getKeyboardView(), 'a');
        assertTrue(pool.wasResourcePlayed(R.raw.key_click));
    }

    @Test
    public void storedKeySoundIsPlayedByANewlyStartedKeyboard() throws Exception {
        // One store instance for the application is reused across both passes.
        settings.SettingsStore store = settings.SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        // Two passes, on then off. Each starts a new SoftKeyboard, so the stored value, not
        // earlier state, decides.
        for (boolean on : new boolean[]{true, false}) {
            store.setKeySoundEnabled(on);
            SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
            EditorInfo info = new EditorInfo();
            KeyboardHost.open(ime, Robolectric.buildActivity(Activity.class).setup().get(), info);
            ime.getKeyboardSwitcher().load(info, "english");
            shadowOf(Looper.getMainLooper()).idle();

            ShadowSoundPool pool = Shadow.extract(soundPool());
            pool.clearPlayed();
            tap(ime.getKeyboardView(), 'a');
            // assertEquals(on, …) checks both ways: played when on and silent when off.
            assertEquals(on, pool.wasResourcePlayed(R.raw.key_click));
        }
    }

    private static void tap(KeyboardView view, char c) {
        KeyboardProvider.Key key = view.getKeyboard().findKey(c);
        // Down then up at the key's centre, draining the looper after each, so the key press
        // completes.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads SoundManager's private soundPool field by reflection. If the field is renamed, this
     * throws NoSuchFieldException.
     */
    private static SoundPool soundPool() throws ReflectiveOperationException {
        java.lang.reflect.Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(SoundManager.getInstance());
    }
}
