package com.lorrelix.ime.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.view.candidate.CustomCandidateView;

import org.greenrobot.eventbus.EventBus;

import event.KeyboardChangeEvent;

/**
 * The keyboard toolbar screen, opened from the settings, the keyboard's layout screen and the mini settings:
 * a switch for each tool of the candidate bar; an open keyboard refreshes its bar on a change.
 */
public class ToolBarActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ToolBarActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        LorrelixToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.toolbar_setting_title);
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView text = findViewById(R.id.setting_text);
        text.setText(R.string.toolbar_setting_text);
        LinearLayout list = findViewById(R.id.setting_list);
        String[] tools = getResources().getStringArray(R.array.toolbar_tools);
        // The bar's first and last icons (collapse, settings) always show; the tools between them have a switch.
        for (int i = 0; i < tools.length; i++) {
            String key = CustomCandidateView.toolKey(i + 1);
            SwitchCompat tool = (SwitchCompat) getLayoutInflater().inflate(R.layout.setting_switch_item, list, false);
            tool.setText(tools[i]);
            tool.setChecked(PrefsUtils.getBoolean(this, key, true));
            tool.setOnCheckedChangeListener((button, checked) -> {
                PrefsUtils.putBoolean(this, key, checked);
                KeyboardChangeEvent event = new KeyboardChangeEvent();
                event.toolbarChanged = true;
                EventBus.getDefault().post(event);
            });
            list.addView(tool);
        }
    }
}
