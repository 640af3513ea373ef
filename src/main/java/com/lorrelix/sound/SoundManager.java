package com.lorrelix.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.io.File;
import java.util.List;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Key feedback: the click sound (a SoundPool sample) and the vibration of a key press, each
 * played only while its setting is on. The settings screen pushes the switches, volume and
 * vibration length here.
 */
public class SoundManager {
    private static final SoundManager INSTANCE = new SoundManager();

    private SoundPool soundPool;
    private int clickSound;
    private boolean keySoundEnabled;
    private boolean vibrateEnabled;
    private float volume = 0.5f;
    private int vibrateDuration = 20;
    /** A downloaded sound pack's sounds: default, delete, enter, space (0 = not loaded). */
    private final int[] packSounds = new int[4];
    private float builtInRate = 1f;
    private int melodySound;

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    /** Loads the click sample once. */
    public void init(Context context) {
        if (soundPool != null) {
            return;
        }
        soundPool = new SoundPool.Builder().setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                .build();
        clickSound = soundPool.load(context.getApplicationContext(), R.raw.key_click, 1);
    }

    public void setKeySoundEnabled(boolean enabled) {
        keySoundEnabled = enabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVibrateDuration(int duration) {
        vibrateDuration = duration;
    }

    /** A character key went down. */
    public void startKeySound(View view) {
        play(view, 1f);
    }

    /** A held key repeats: its sound is stopped. */
    public void stopKeySound(View view) {
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }

    /** Delete (1), enter (2) and the third function key (3) click at lower pitches. */
    public void playFunctionKeySound(int type, View view) {
        play(view, 1f - 0.1f * type, Math.min(type, 3));
    }

    private void play(View view, float rate) {
        play(view, rate, 0);
    }

    /** type: 0 a letter, 1 delete, 2 enter, 3 space; a loaded pack plays its own sound for it. */
    private void play(View view, float rate, int type) {
        if (keySoundEnabled) {
            init(view.getContext());
            if (packSounds[type] != 0) {
                soundPool.play(packSounds[type], volume, volume, 1, 0, 1f);
            } else {
                soundPool.play(clickSound, volume, volume, 1, 0, rate * builtInRate);
            }
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(vibrateDuration);
            }
        }
    }

    /** A key of the keyboard or of a panel was tapped. */
    public void playKeySound(View view) {
        startKeySound(view);
    }

    public void playKeyClick(View view) {
        startKeySound(view);
    }

    public void playClick(View view) {
        startKeySound(view);
    }

    public void playSound(View view) {
        startKeySound(view);
    }

    /** A long press: the lower click and the vibration. */
    public void playLongPress(View view) {
        playFunctionKeySound(2, view);
    }

    /** The buttons of a view tree (the ones with click listeners) click like keys when touched. */
    public void registerView(View view) {
        if (view.hasOnClickListeners()) {
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startKeySound(v);
                }
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                registerView(group.getChildAt(i));
            }
        }
    }

    public void attach(View view) {
        registerView(view);
    }

    public void addGuideView(View view) {
        registerView(view);
    }

    public void setupSound(View view) {
        registerView(view);
    }

    /** A sound pack's files (default, delete, enter, space .wav): the keys play them from now on. */
    public void loadFiles(List<String> paths) {
        if (soundPool == null) {
            return;
        }
        for (int i = 0; i < packSounds.length && i < paths.size(); i++) {
            packSounds[i] = new File(paths.get(i)).exists() ? soundPool.load(paths.get(i), 1) : 0;
        }
    }

    /**
     * A built-in sound by its name (the sound page's radio hints): the click at its own pitch.
     * It replaces a loaded pack.
     */
    public void selectSound(Context context, String name) {
        init(context);
        java.util.Arrays.fill(packSounds, 0);
        if ("ios".equals(name)) {
            builtInRate = 1.4f;
        } else if ("samsung".equals(name)) {
            builtInRate = 0.7f;
        } else {
            builtInRate = 1f;
        }
    }

    /** Ready to play at once: nothing is decoded lazily here. */
    public void prepare() {
    }

    /** The sound page's sample of the chosen sound (the checked radio of group). */
    public void playSelected(RadioGroup group) {
        if (group != null) {
            play(group, 1f, 0);
        }
    }

    /** A sample vibration at the new duration. */
    public void commitVibrate(RadioGroup group) {
        if (group != null && vibrateEnabled) {
            Vibrator vibrator = (Vibrator) group.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(vibrateDuration);
            }
        }
    }

    /** A sample at the new volume. */
    public void refreshSelection(int type, RadioGroup group) {
        if (group != null) {
            play(group, 1f, type);
        }
    }

    /** Whether the melody sound (loadSound) is loaded. */
    public boolean hasSound() {
        return melodySound != 0;
    }

    /**
     * Loads a raw sound by name as the melody sound; false when the app has none of that name.
     * Its end is posted (SoundLoadEvent, finished) once it is loaded, or at once when there is none.
     */
    public boolean loadSound(Context context, String name, boolean play) {
        init(context);
        int res = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        if (res == 0) {
            main.post(() -> org.greenrobot.eventbus.EventBus.getDefault().post(new events.SoundLoadEvent(false, true)));
            return false;
        }
        soundPool.setOnLoadCompleteListener((pool, id, status) -> {
            if (play && status == 0) {
                pool.play(id, volume, volume, 1, 0, 1f);
            }
            main.post(() -> org.greenrobot.eventbus.EventBus.getDefault().post(new events.SoundLoadEvent(false, true)));
        });
        melodySound = soundPool.load(context.getApplicationContext(), res, 1);
        return true;
    }

    public boolean isAvailable(Context context) {
        return context.getSystemService(Context.AUDIO_SERVICE) != null;
    }
}
