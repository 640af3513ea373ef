/*
 * Two static entry points open the screen, and launch only passes its arguments on to start.
 * onCreate fills the shared simple-setting layout with the prediction title and text, reveals its
 * switch and shows the stored value, which counts as on until it is first set. Every toggle is
 * written straight to preferences, so nothing is left to save when the screen closes.
 */
package com.lorrelix.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import android.widget.TextView;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Prediction setting: turns word prediction on or off (the keyboard reads IS_AR_PREDICT_OPEN).
 */
public class EnginePredictActivity extends BaseActivity {

    /** Opens the screen; fromGuide and from tell where it was opened from, which the screen does not show. */
    public static void start(Context context, boolean fromGuide, String from) {
        Intent intent = new Intent(context, EnginePredictActivity.class);
        // A context that is not an activity has no task to start the screen in, so it needs
        // NEW_TASK or startActivity fails.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, boolean fromGuide, String from) {
        start(context, fromGuide, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_setting);
        LorrelixToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.predict_setting_title);
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView text = findViewById(R.id.setting_text);
        text.setText(R.string.predict_setting_text);
        SwitchCompat settingSwitch = findViewById(R.id.setting_switch);
        settingSwitch.setText(R.string.predict_setting_title);
        // This screen uses the layout's switch, so it is made visible here.
        settingSwitch.setVisibility(View.VISIBLE);
        settingSwitch.setChecked(PrefsUtils.getBoolean(this, "IS_AR_PREDICT_OPEN", true));
        // The listener is set after setChecked, so showing the stored value does not write it
        // back.
        settingSwitch.setOnCheckedChangeListener((button, checked) ->
                PrefsUtils.putBoolean(this, "IS_AR_PREDICT_OPEN", checked));
    }
}
