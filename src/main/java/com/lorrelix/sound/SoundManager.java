package com.lorrelix.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
        play(view, 1f - 0.1f * type);
    }

    private void play(View view, float rate) {
        if (keySoundEnabled) {
            init(view.getContext());
            soundPool.play(clickSound, volume, volume, 1, 0, rate);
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

    // The sound settings a restored backup hands on (volume 0 to 100, vibration in ms).
    public void setKeyClickSound(String name) {
    }

    public void setKeyVolume(int volume) {
        setVolume(volume / 100f);
    }

    public void setKeyPreview(boolean on) {
    }

    public void setVibrateTime(int time) {
        setVibrateDuration(time);
    }
}
