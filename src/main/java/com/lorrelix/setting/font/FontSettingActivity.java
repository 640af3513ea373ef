/*
 * Screen that lists the keyboard fonts in a two-column right-to-left grid, with the list filled by
 * a presenter through the view contract. Picking a font writes it to the preference key or keys
 * for its group, updates Environment and posts a SettingsEvent so listeners reload. It then
 * notifies the skin listener, rebinds the rows so the checkmark moves, and opens FontTestActivity
 * to preview the font. Leaving with Back sends the saved English and Arabic font names as one
 * IME_Font event.
 */
package com.lorrelix.setting.font;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.RtlGridLayoutManager;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.FeedInfoUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.ime.enfr.EnFrManager;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.keyboard.Environment;
import com.lorrelix.setting.FontTestActivity;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.skin.SkinUpdateListener;

import java.util.ArrayList;
import java.util.List;

import event.SettingsEvent;
import model.FontItem;
import org.greenrobot.eventbus.EventBus;

public class FontSettingActivity extends BaseActivity implements FontSettingContracts.ViewContract {
    private LorrelixToolbar toolbar;
    private RecyclerView recyclerView;
    private FontSettingAdapter adapter;
    private FontSettingContracts.PresenterContract presenter;
    /**
     * True only for the first pick on this screen; it is passed to FontTestActivity as the "jiuo"
     * extra.
     */
    private boolean firstOpen = true;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.font_setting);
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        adapter = new FontSettingAdapter(new ArrayList<>());
        // Two columns; setRtl(true) lays the grid out right to left.
        final RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(this, 2);
        layoutManager.setRtl(true);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int realPos = position;
                // Adapter positions count header views first, so they are subtracted to index the
                // data. For example, a header holding 1 child makes position 3 data item 2.
                if (adapter.getHeaderLayout() != null) {
                    realPos = position - adapter.getHeaderLayout().getChildCount();
                }
                // Header positions and positions past the data take a full row.
                if (realPos < 0 || realPos >= adapter.getItemCount()) {
                    return layoutManager.getSpanCount();
                }
                // With two spans, a span size of 1 fills one column and 2 fills the whole row; a
                // null item takes the whole row.
                return adapter.getItem(realPos) == null ? layoutManager.getSpanCount()
                        : adapter.getItem(realPos).getSpanSize();
            }
        });
        adapter.setOnItemClickListener(this::onFontItemClicked);
    }

    private void onNavigationClicked(View view) {
        finish();
    }

    private void onFontItemClicked(BaseQuickAdapter adapter, View view, int position) {
        // This parameter shadows the adapter field and refers to the adapter that was clicked.
        FontItem fontItem = (FontItem) adapter.getItem(position);
        String fontName = fontItem.getName();
        String key = null;
        // The item id picks which preference and Environment slot the name goes to, which
        // SettingsEvent code is posted and which tracking key is used.
        switch (fontItem.getId()) {
            case 1126:
                PrefsUtils.putString(this, "DEFAULT_FONT", fontName);
                Environment.getInstance().setDefaultFont(fontName);
                EventBus.getDefault().post(new SettingsEvent(13));
                key = "NewArFont";
                break;
            case 1127:
                // 1127 writes only the French slot and posts code 15.
                PrefsUtils.putString(this, "DEFAULT_FONT_2", fontName);
                Environment.getInstance().setDefaultFrFont(fontName);
                EventBus.getDefault().post(new SettingsEvent(15));
                key = "NewFrFont";
                break;
            case 1128:
                // 1128 writes the English name into both the English and the French slot.
                PrefsUtils.putString(BaseApp.context, "DEFAULT_EN_FONT", fontName);
                Environment.getInstance().setDefaultEnFont(fontName);
                PrefsUtils.putString(this, "DEFAULT_FONT_2", fontName);
                Environment.getInstance().setDefaultFrFont(fontName);
                //判断英法合并是否开启
                if (EnFrManager.getInstance().isFrenchEnabled()) {
                    EventBus.getDefault().post(new SettingsEvent(15));
                } else {
                    EventBus.getDefault().post(new SettingsEvent(2));
                }
                key = "NewEnFont";
                break;
            case 1125:
                // A 1125 name starting with "EnReplaceFont" goes to the English and French slots
                // like 1128. Any other 1125 name goes to DEFAULT_FONT like 1126. key stays null
                // for 1125 in both branches.
                if (fontName.startsWith("EnReplaceFont")) {
                    PrefsUtils.putString(BaseApp.context, "DEFAULT_EN_FONT", fontName);
                    Environment.getInstance().setDefaultEnFont(fontName);
                    PrefsUtils.putString(BaseApp.context, "DEFAULT_FONT_2", fontName);
                    Environment.getInstance().setDefaultFrFont(fontName);
                    //判断英法合并是否开启
                    if (EnFrManager.getInstance().isFrenchEnabled()) {
                        EventBus.getDefault().post(new SettingsEvent(15));
                    } else {
                        EventBus.getDefault().post(new SettingsEvent(2));
                    }
                    break;
                }
                PrefsUtils.putString(this, "DEFAULT_FONT", fontName);
                Environment.getInstance().setDefaultFont(fontName);
                EventBus.getDefault().post(new SettingsEvent(13));
                SkinUpdateListener skinListener = SkinManager.skinUpdateListener;
                if (skinListener != null) {
                    skinListener.onSkinUpdated();
                }
                break;
        }
        // Runs for every pick, including ids matched by no case, which change no preference.
        SkinUpdateListener skinUpdateListener = SkinManager.skinUpdateListener;
        if (skinUpdateListener != null) {
            skinUpdateListener.onSkinUpdated();
        }
        // Rebinding every row makes the adapter re-read preferences and move the checkmark.
        this.adapter.notifyDataSetChanged();
        Intent intent = new Intent(this, FontTestActivity.class);
        intent.putExtra("jiuo", firstOpen);
        // Cleared after the extra is set, so only the first pick sends true.
        firstOpen = false;
        // Built-in and replacement names, such as "default", "defaultEn" or "ReplaceFont1", open
        // the preview without the "dialog" extra; any other name adds it.
        if (!fontName.startsWith("EnReplaceFont") && !fontName.startsWith("ReplaceFont")
                && !"default".equals(fontName)
                && !"defaultFr".equals(fontName)
                && !"defaultEn".equals(fontName)) {
            intent.putExtra("font_extra", "dialog");
        }
        startActivity(intent);
        // No IME_Font event is sent for 1125 or for an unmatched id, since key is still null
        // there.
        if (!TextUtils.isEmpty(key)) {
            new EventTracker(BaseApp.context)
                    .category("IME_Font")
                    .put(key, fontName)
                    .send();
        }
        FeedInfoUtils.getInstance().onFontSelected(fontName);
    }

    @Override
    public void showMessage(String message) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(this, message);
        }
    }

    @Override
    public void showFonts(List<FontItem> fonts) {
        // A null list leaves the grid as it is; otherwise the current data is replaced by the new
        // list.
        if (fonts != null) {
            adapter.getData().clear();
            adapter.addData(fonts);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_setting);
        initViews();
        // The presenter is created after initViews, so the adapter already exists if start
        // delivers fonts straight away.
        presenter = new FontSettingPresenter(this);
        presenter.start();
    }

    @Override
    public void onBackPressed() {
        try {
            // A key that was never saved reads as empty and is left out of the event, but the
            // event is sent even when both keys are left out.
            String EnName = PrefsUtils.getString(BaseApp.context, "DEFAULT_EN_FONT", "");
            String ArName = PrefsUtils.getString(BaseApp.context, "DEFAULT_FONT", "");
            final EventTracker eventTracker = new EventTracker(BaseApp.context).category("IME_Font");
            if (!android.text.TextUtils.isEmpty(EnName)) {
                eventTracker.put("enSaved", EnName);
            }
            if (!android.text.TextUtils.isEmpty(ArName)) {
                eventTracker.put("arabicSaved", ArName);
            }
            eventTracker.send();
        } catch (Exception e) {

        }
        super.onBackPressed();
    }
}
