/*
 * Settings screen for copy-to-translate, built on the shared simple-setting layout with the
 * toolbar title in the keyboard's typeface. It shows the explanation text and a switch that reads
 * and writes the IS_TAP_TRANSLATE_ENABLE preference directly.
 */
package com.lorrelix.softkeyboard.translate;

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
 * Copy-to-translate: explains it and turns it on or off (the keyboard reads IS_TAP_TRANSLATE_ENABLE).
 */
public class TapTranslateHelpActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_setting);
        LorrelixToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tap_translate_title);
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView text = findViewById(R.id.setting_text);
        text.setText(R.string.tap_translate_text);
        SwitchCompat settingSwitch = findViewById(R.id.setting_switch);
        settingSwitch.setText(R.string.tap_translate_title);
        // Set visible here rather than left to the shared layout.
        settingSwitch.setVisibility(View.VISIBLE);
        // Off when the preference has never been written.
        settingSwitch.setChecked(PrefsUtils.getBoolean(this, "IS_TAP_TRANSLATE_ENABLE", false));
        // Attached after setChecked, so the initial state is not written back; each later toggle
        // is saved at once.
        settingSwitch.setOnCheckedChangeListener((button, checked) ->
                PrefsUtils.putBoolean(this, "IS_TAP_TRANSLATE_ENABLE", checked));
    }
}
