/*
 * Reads and writes the keyboard's key-click sound (name, on/off, volume) and vibration (on/off,
 * strength) through PrefsUtils under fixed keys, via one lazily created instance bound to the
 * application context. Several methods are aliases for one another: the KEY_SOUND_VALUE entry
 * backs the sound value, the volume progress, the key volume and the 0..1 sound volume. Only the
 * key-preview pair goes to KeyboardApp.config instead of the preferences.
 */
package settings;

import android.content.Context;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.keyboard.config.KeyboardApp;

/**
 * The keyboard's sound and vibration settings as stored in the app's preferences: the key-click
 * sound (on/off, its name and volume) and the vibration (on/off and its strength).
 */
public class SettingsStore {

    /**
     * Created on the first getInstance call; the context passed to any later call is ignored.
     */
    private static SettingsStore instance;

    private final Context context;

    private SettingsStore(Context context) {
        // Keeping the application context means the singleton never holds on to the activity or
        // service that first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads calling it first at the same time cannot each create an
     * instance.
     */
    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public String getSoundName() {
        return PrefsUtils.getString(context, "KEY_SOUND_NAME", "default");
    }

    public boolean isKeySoundOn() {
        return PrefsUtils.getBoolean(context, "KEY_SOUND_ON", false);
    }

    public int getKeySoundValue() {
        // Defaults to 50, so an unset volume reads as half: getSoundVolume then gives 0.5.
        return PrefsUtils.getInt(context, "KEY_SOUND_VALUE", 50);
    }

    public boolean isVibrateOn() {
        return PrefsUtils.getBoolean(context, "VIBRATE_ON", false);
    }

    public int getVibrateValue() {
        return PrefsUtils.getInt(context, "VIBRATE_VALUE", 20);
    }

    public void setSoundName(String name) {
        PrefsUtils.putString(context, "KEY_SOUND_NAME", name);
    }

    public boolean isKeySoundEnabled() {
        return isKeySoundOn();
    }

    public void setKeySoundEnabled(boolean enabled) {
        PrefsUtils.putBoolean(context, "KEY_SOUND_ON", enabled);
    }

    public boolean isVibrateEnabled() {
        return isVibrateOn();
    }

    public void setVibrateEnabled(boolean enabled) {
        PrefsUtils.putBoolean(context, "VIBRATE_ON", enabled);
    }

    /** The volume slider's position, 0..100. */
    public int getVolumeProgress() {
        return getKeySoundValue();
    }

    public void setVolumeProgress(int progress) {
        PrefsUtils.putInt(context, "KEY_SOUND_VALUE", progress);
    }

    /** The key sound volume, 0..1. */
    public float getSoundVolume() {
        // The 100f divisor makes this a float division: a stored 35 gives 0.35f, where integer
        // division would give 0.
        return getKeySoundValue() / 100f;
    }

    // The names a settings backup reads and writes them under.
    public String getKeyClickSound() {
        return getSoundName();
    }

    public void setKeyClickSound(String name) {
        setSoundName(name);
    }

    public int getKeyVolume() {
        return getKeySoundValue();
    }

    public void setKeyVolume(int volume) {
        setVolumeProgress(volume);
    }

    public boolean getKeyPreview() {
        // Not stored in the preferences like the rest: it reads and writes the keyboard config.
        return KeyboardApp.config.isPreviewEnabled();
    }

    public void setKeyPreview(boolean on) {
        KeyboardApp.config.setPreviewEnabled(on);
    }
}
