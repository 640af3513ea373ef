/*
 * Fills the shared simple-setting layout with a toolbar title and font, a description and a
 * switch; the switch shows and stores the boolean SP_SLIDE_INPUT_OPEN, which is off when unset.
 */
package com.lorrelix.ime.slide;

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
 * Slide input setting: turns typing by sliding over the keys on or off.
 */
public class SlideSettingActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SlideSettingActivity.class);
        // Starting an activity from a context that is not an activity, such as the input service,
        // needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_setting);
        LorrelixToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.slide_setting_title);
        // Uses the font FontManager.apply last loaded, or the default typeface if it never ran.
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView text = findViewById(R.id.setting_text);
        text.setText(R.string.slide_setting_text);
        SwitchCompat settingSwitch = findViewById(R.id.setting_switch);
        settingSwitch.setText(R.string.slide_setting_title);
        settingSwitch.setVisibility(View.VISIBLE);
        settingSwitch.setChecked(PrefsUtils.getBoolean(this, "SP_SLIDE_INPUT_OPEN", false));
        // Each toggle is written at once, with no save step, so leaving by the back arrow keeps
        // the choice.
        settingSwitch.setOnCheckedChangeListener((button, checked) ->
                PrefsUtils.putBoolean(this, "SP_SLIDE_INPUT_OPEN", checked));
    }
}
