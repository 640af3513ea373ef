/*
 * Opens a screen for trying the picked font: the toolbar title is drawn in the typeface
 * FontManager returns now, and the text field takes focus at once so the user can type with the
 * keyboard. The back arrow just finishes the activity.
 */
package com.lorrelix.setting;

import android.os.Bundle;
import android.widget.EditText;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Lets the user try the font just picked: a text field to type in with the keyboard.
 */
public class FontTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_test);
        LorrelixToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.font_test_title);
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setNavigationOnClickListener(v -> finish());
        EditText input = findViewById(R.id.font_test_input);
        input.requestFocus();
    }
}
