/*
 * Shows every emoji style from EmojiManager.getLocalEmojis except the default one, in a scrolling
 * vertical list under a toolbar. Each style gets a row with a red delete button. Deleting a style
 * first switches the current style to the default if the deleted one was in use. It then removes
 * that style's folder under the emoji directory and rebuilds the whole list. An exception while
 * building the list closes the screen.
 */
package com.lorrelix.pic;

import android.os.Bundle;
import android.view.emojicon.EmojiManager;
import android.view.emojicon.bean.EmojiInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.softkeyboard.sa.R;

import java.io.File;

/**
 * Deletes downloaded emoji styles (the emoji page's menu): each style on the device with a delete
 * button; deleting the style in use puts the built-in one back in use.
 */
public class DeleteEmojiActivity extends BaseActivity {
    /**
     * The vertical container that showStyles empties and refills each time it runs.
     */
    private LinearLayout list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(LorrelixToolbar.withTitle(this, R.string.emoji_style_manage_title, scroll));
        showStyles();
    }

    private void showStyles() {
        // Clearing first keeps the rows from piling up when showStyles runs again after a delete.
        list.removeAllViews();
        try {
            for (EmojiInfo style : EmojiManager.getLocalEmojis(this)) {
                // The default style is never listed, so it can never be deleted here.
                if (EmojiManager.DEFAULT_STYLE.equals(style.getName())) {
                    continue;
                }
                LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.emoji_style_item, list, false);
                ((TextView) row.findViewById(R.id.emoji_style_name)).setText(style.getTitle());
                TextView delete = row.findViewById(R.id.emoji_style_action);
                delete.setText(R.string.emoji_style_delete);
                delete.setBackgroundColor(0xFFE53935);
                delete.setOnClickListener(v -> {
                    // The setting is switched before the files go, so it never names a style whose
                    // folder has been removed.
                    if (style.getName().equals(EmojiManager.getCurrentStyle(this))) {
                        EmojiManager.setCurrentStyle(this, EmojiManager.DEFAULT_STYLE);
                    }
                    FileUtils.deleteDir(new File(EmojiManager.getEmojiDir(this), style.getName()));
                    // Re-reads the styles from EmojiManager, so the deleted row disappears.
                    showStyles();
                });
                list.addView(row);
            }
        } catch (Exception e) {
            // Any failure while listing closes the screen instead of showing a partial list.
            finish();
        }
    }
}
