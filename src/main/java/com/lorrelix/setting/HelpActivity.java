/*
 * Fills a shared settings-list layout with the help text and one inflated row per FAQ entry.
 * Questions and answers come from the help_questions and help_answers string arrays and are paired
 * by index. The toolbar title uses FontManager's typeface, and its navigation button finishes the
 * screen.
 */
package com.lorrelix.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.softkeyboard.sa.R;

/**
 * The help screen (the FAQ), opened from the settings, the feedback screen and the mini settings: each
 * question with its answer.
 */
public class HelpActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        LorrelixToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.help_setting_title);
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView text = findViewById(R.id.setting_text);
        text.setText(R.string.help_setting_text);
        LinearLayout list = findViewById(R.id.setting_list);
        String[] questions = getResources().getStringArray(R.array.help_questions);
        String[] answers = getResources().getStringArray(R.array.help_answers);
        // The loop runs over questions, so answers needs at least as many entries: a shorter
        // answers array throws ArrayIndexOutOfBoundsException, and extra answers are ignored.
        for (int i = 0; i < questions.length; i++) {
            // Inflating with the list as parent but attachToRoot false gives the row the list's
            // layout params; addView attaches it below.
            View item = getLayoutInflater().inflate(R.layout.help_item, list, false);
            ((TextView) item.findViewById(R.id.help_question)).setText(questions[i]);
            ((TextView) item.findViewById(R.id.help_answer)).setText(answers[i]);
            list.addView(item);
        }
    }
}
