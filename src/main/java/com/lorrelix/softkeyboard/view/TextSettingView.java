/*
 * Panel that sets the candidate text size and the keyboard size with two seek bars. bindKeyboard
 * must run after inflation to find the children, wire the listeners and seed both bars. Dragging a
 * bar previews the change at once and snaps it to one of five steps, and the confirm text is
 * highlighted while either value differs from its starting value. Confirm stores the changed
 * values and cancel restores the starting ones; both then dismiss the dialog through the keyboard.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.keyboard.KeyboardSizeHelper;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.Logger;

public class TextSettingView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = TextSettingView.class.getName();
    private LorrelixSoftKeyboard keyboard;

    private Typeface typeface;

    /**
     * Default used when no candidate size is stored; it maps to the middle step.
     */
    private long DEFAULT_CANDIDATE_SIZE = 22;
    private float keyboardSize;
    /**
     * Base that the five keyboard steps, 0.8 to 1.2, multiply.
     */
    private float baseKeyboardSize = 1.0f;

    /**
     * Captured in bindKeyboard; cancel restores these values and the confirm highlight compares
     * against them.
     */
    private long originalCandidateSize;
    private float originalKeyboardSize;

    public TextSettingView(Context context) {
        super(context);
    }

    public TextSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView confirmButton;
    private TextView cancelButton;
    private SeekBar candidateSeekBar;
    private SeekBar keyboardSeekBar;

    private long candidateSize;

    private void initHook() {
    }

    /**
     * Maps each of the five candidate sizes to its bar step; any other stored size lands on the
     * middle step.
     */
    private int candidateSizeToProgress(long size) {
        if (size == 18) {
            return 0;
        } else if (size == 20) {
            return 25;
        } else if (size == 22) {
            return 50;
        } else if (size == 24) {
            return 75;
        } else if (size == 26) {
            return 100;
        } else {
            return 50;
        }
    }

    /**
     * Each threshold sits 0.01 below its step so float error cannot drop a step: 0.9f is stored
     * slightly below 0.9 and still maps to 25.
     */
    private int keyboardSizeToProgress(float size) {
        if (size >= 1.19f) {
            return 100;
        } else if (size >= 1.09f) {
            return 75;
        } else if (size >= 0.99f) {
            return 50;
        } else if (size >= 0.89f) {
            return 25;
        } else {
            return 0;
        }
    }

    /**
     * Snaps down to the step below, except that the last step starts at 95: 60 snaps to 50 with
     * size 22. A snapped value maps to itself, so the callback from setProgress settles on the
     * same step.
     */
    private void applyCandidateProgress(int abs) {
        if (abs < 25) {
            candidateSeekBar.setProgress(0);
            candidateSize = 18;
        } else if (abs < 50) {
            candidateSeekBar.setProgress(25);
            candidateSize = 20;
        } else if (abs < 75) {
            candidateSeekBar.setProgress(50);
            candidateSize = 22;
        } else if (abs < 95) {
            candidateSeekBar.setProgress(75);
            candidateSize = 24;
        } else {
            candidateSeekBar.setProgress(100);
            candidateSize = 26;
        }
    }

    /**
     * Previews the size on the candidate view only; nothing is stored here.
     */
    private void applyTextSize(long tempCandidateSize) {
        if (keyboard.getCandidateView() != null){
            keyboard.getCandidateView().setTextSize(tempCandidateSize);
        }
    }

    private void updateConfirmColor() {
        // Keyboard sizes are floats, so they are compared with a 0.01 tolerance.
        if (originalCandidateSize != candidateSize || Math.abs(keyboardSize - originalKeyboardSize) > 0.01f) {
            confirmButton.setTextColor(getResources().getColor(R.color.red));
        } else {
            confirmButton.setTextColor(getResources().getColor(R.color.text_size_color));
        }
    }

    /**
     * Rounds to the nearest step using the midpoints 13, 38, 63 and 87: 70 snaps to 75 and gives
     * 1.1 times the base.
     */
    private void applyKeyboardProgress(int progress) {
        if (progress < 13) {
            keyboardSeekBar.setProgress(0);
            keyboardSize = baseKeyboardSize * 0.8f;
        } else if (progress < 38) {
            keyboardSeekBar.setProgress(25);
            keyboardSize = baseKeyboardSize * 0.9f;
        } else if (progress < 63) {
            keyboardSeekBar.setProgress(50);
            keyboardSize = baseKeyboardSize * 1.0f;
        } else if (progress < 87) {
            keyboardSeekBar.setProgress(75);
            keyboardSize = baseKeyboardSize * 1.1f;
        } else {
            keyboardSeekBar.setProgress(100);
            keyboardSize = baseKeyboardSize * 1.2f;
        }
    }

    /**
     * Call this once before the panel is used, because the listeners and onClick rely on every
     * field it sets.
     */
    public void bindKeyboard(LorrelixSoftKeyboard keyboard) {
        this.keyboard = keyboard;
        confirmButton = (TextView) findViewById(R.id.confirm);
        cancelButton = (TextView) findViewById(R.id.cancel);
        candidateSeekBar = (SeekBar) findViewById(R.id.candidate_seekbar);
        keyboardSeekBar = (SeekBar) findViewById(R.id.keyboard_seekbar);

        LayoutParams rightParams = (LayoutParams) findViewById(R.id.candidate_title).getLayoutParams();
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams = (LayoutParams) findViewById(R.id.keyboard_title).getLayoutParams();
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        candidateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.debug(TAG, "Candidate onProgressChanged" + progress);
                // Snapping first makes candidateSize hold the step's size before the preview uses
                // it.
                applyCandidateProgress(progress);
                applyTextSize(candidateSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.debug(TAG, "Candidate onStartTrackingTouch" + seekBar.getProgress());

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.debug(TAG, "Candidate onStopTrackingTouch" + seekBar.getProgress());
                updateConfirmColor();
            }
        });

        keyboardSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.debug(TAG, "Keyboard onProgressChanged" + progress);
                applyKeyboardProgress(progress);
                // The keyboard size takes effect at once through the helper, and the input is
                // cleared after each change.
                KeyboardSizeHelper.INSTANCE.updateTextPercent(keyboardSize);
                TextSettingView.this.keyboard.clearKeyboardInput();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.debug(TAG, "Keyboard onStartTrackingTouch" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.debug(TAG, "Keyboard onStopTrackingTouch" + seekBar.getProgress());
                updateConfirmColor();
            }
        });


        initHook();

        // The starting values are recorded before the bars are set, so the callbacks fired by
        // setProgress only preview and never move that baseline.
        long size = PrefsUtils.getLong(BaseApp.context, "DEFAULT_CANDIDATE_SIZE", DEFAULT_CANDIDATE_SIZE);
        originalCandidateSize = size;
        candidateSize = size;
        candidateSeekBar.setProgress(candidateSizeToProgress(size));

        float tempKeyboardSize = KeyboardSizeHelper.INSTANCE.getTextPercent(false);
        originalKeyboardSize = tempKeyboardSize;
        keyboardSize = tempKeyboardSize;
        keyboardSeekBar.setProgress(keyboardSizeToProgress(tempKeyboardSize));
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5,
     * then 28.
     */
    public int dpToPx(float dp) {
        float scaleFactor = getResources().getDisplayMetrics().density;
        float pixels = dp * scaleFactor;
        return (int) (pixels + 0.5f);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Undoes the live previews by reapplying the values captured at bind time.
                applyTextSize(originalCandidateSize);
                KeyboardSizeHelper.INSTANCE.updateTextPercent(originalKeyboardSize);
                keyboard.clearKeyboardInput();
                if (keyboard != null) {
                    keyboard.dismissDialog();
                }
                break;
            case R.id.confirm:
                // Each value is stored and tracked only when it differs from its starting value;
                // the keyboard size, already applied while dragging, is passed to the helper
                // again.
                if (originalCandidateSize != candidateSize) {
                    PrefsUtils.putLong(BaseApp.context, "DEFAULT_CANDIDATE_SIZE", candidateSize);
                    EventTracker tracker = new EventTracker(BaseApp.context);
                    tracker.begin("TextSizeSetting").put("candidate", candidateSize + "").send();
                }
                if (originalKeyboardSize != keyboardSize) {
                    KeyboardSizeHelper.INSTANCE.updateTextPercent(keyboardSize);
                    EventTracker tracker = new EventTracker(BaseApp.context);
                    tracker.begin("TextSizeSetting").put("keyboard", keyboardSize + "").send();
                }
                if (keyboard != null) {
                    keyboard.dismissDialog();
                }
                break;
            default:
                break;
        }
    }

}
