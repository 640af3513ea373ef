package com.lorrelix.fragment.skin;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's skins (installed ones, then the default): a tap applies one, a long press deletes a skin that
 * has its own folder and reports RESULT_OK to the opener.
 */
public class MySkinActivity extends BaseActivity {

    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        setContentView(scroll);
        List<Skin> skins = new ArrayList<>(SkinManager.getInstalledSkins(this));
        skins.add(SkinManager.defaultSkin);
        for (Skin skin : skins) {
            TextView row = new TextView(this);
            row.setPadding(48, 32, 48, 32);
            list.addView(row);
            row.setText(TextUtils.isEmpty(skin.getTitle()) ? skin.getName() : skin.getTitle());
            row.setOnClickListener(v -> {
                SkinManager.applySkin(this, skin);
                finish();
            });
            File dir = new File(SkinManager.getSkinDir(this, skin));
            if (dir.isDirectory()) {
                row.setOnLongClickListener(v -> {
                    Skin current = SkinManager.getCurrentSkin();
                    if (current != null && skin.getName().equals(current.getName())) {
                        SkinManager.applySkin(this, SkinManager.defaultSkin);
                    }
                    FileUtils.deleteDir(dir);
                    list.removeView(row);
                    setResult(RESULT_OK);
                    return true;
                });
            }
        }
    }
}
