/*
 * Lists the user's local skins in a scrolling column built in code. onCreate asks
 * MyCustomSkinPresenter for the skins, and the rows are drawn when it calls showSkinList. A tap
 * applies the skin through SkinManager and closes the screen. A long press deletes the skin's
 * folder and its row, first switching to SkinManager.defaultSkin if that skin is in use, and sets
 * RESULT_OK so the opener knows the list changed.
 */
package com.lorrelix.fragment.skin;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.customskin.me.CustomSkinContract;
import com.lorrelix.customskin.me.MyCustomSkinPresenter;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

import java.io.File;
import java.util.List;

/**
 * The user's skins, newest first: a tap applies one, a long press deletes it and reports RESULT_OK
 * to the opener.
 */
public class MySkinActivity extends BaseActivity implements CustomSkinContract.SkinView {

    /**
     * Created with the activity; getLocalSkin in onCreate is what asks it for the list.
     */
    private final MyCustomSkinPresenter presenter = new MyCustomSkinPresenter(this);
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        setContentView(scroll);
        presenter.getLocalSkin();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showSkinList(List<Skin> skins) {
        // Earlier rows are cleared, so a later call shows only the new list.
        list.removeAllViews();
        for (Skin skin : skins) {
            // The presenter's first, empty entry is the editor's slot; the editor is not in the build yet.
            if (TextUtils.isEmpty(skin.getName())) {
                continue;
            }
            TextView row = new TextView(this);
            row.setPadding(48, 32, 48, 32);
            // Falls back to the name when there is no title; the name is never empty here because
            // of the check above.
            row.setText(TextUtils.isEmpty(skin.getTitle()) ? skin.getName() : skin.getTitle());
            row.setOnClickListener(v -> {
                SkinManager.applySkin(this, skin);
                finish();
            });
            row.setOnLongClickListener(v -> {
                Skin current = SkinManager.getCurrentSkin();
                // The skin in use is switched to the default before its files are deleted, so the
                // keyboard does not keep a deleted skin.
                if (current != null && skin.getName().equals(current.getName())) {
                    SkinManager.applySkin(this, SkinManager.defaultSkin);
                }
                FileUtils.deleteDir(new File(SkinManager.getSkinDir(this, skin)));
                list.removeView(row);
                // Once set after a deletion, the result stays RESULT_OK even if the user then taps
                // a skin, which only finishes.
                setResult(RESULT_OK);
                // Returning true consumes the long press, so the tap listener does not fire as
                // well.
                return true;
            });
            list.addView(row);
        }
    }

    @Override
    public void showError(String message) {
        ToastUtils.show(this, message);
    }
}
