/*
 * Binds FontItems of two view types: type 0 title rows with a name and a hint, and type 1 font
 * rows showing either a text label or a preview icon, plus a checkmark. The checkmark compares the
 * item's name with the stored font for the item's group. Preferences are read again on every bind,
 * so notifyDataSetChanged after a pick is enough to move the checkmark.
 */
package com.lorrelix.setting.font;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.softkeyboard.sa.R;

import java.util.List;

import model.FontItem;

public class FontSettingAdapter extends BaseMultiItemQuickAdapter<FontItem, BaseViewHolder> {
    private String currentFont;// 当前语言为阿语，选中的字体
    private String currentFrFont;// 当前语言为法语，选中的字体
    private String currentEnFont;//当前语言为英语，选中的字体

    public FontSettingAdapter(List<FontItem> data) {
        super(data);
        // Each FontItem's item type must be 0 or 1 to get one of these layouts.
        addItemType(0, R.layout.font_title_item);
        addItemType(1, R.layout.font_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, FontItem item) {
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.font_title, item.getName());
                helper.setText(R.id.font_title_hint, item.getHint());
                break;

            case 1:
                final String font = item.getName();
                ImageView icon = helper.getView(R.id.keyboard_image);
                TextView text = helper.getView(R.id.text);
                View selected = helper.getView(R.id.item_selected);
                // Items with id 1125 always show their label as text, even when it is empty.
                if (item.getId() == 1125) {
                    icon.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    text.setText(item.getLabel());
                } else if (TextUtils.isEmpty(item.getLabel())) {
                    icon.setVisibility(View.VISIBLE);
                    text.setVisibility(View.GONE);
                    icon.setImageResource(item.getIconRes());
                } else {
                    icon.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    text.setText(item.getLabel());
                    // Only the exact label "Default" sets Typeface.DEFAULT.
                    if ("Default".equals(item.getLabel())) {
                        text.setTypeface(Typeface.DEFAULT);
                    }
                }
                // These defaults are the built-in names FontSettingActivity checks for, so while a
                // key is unset the matching built-in row shows as selected.
                currentFont = PrefsUtils.getString(mContext, "DEFAULT_FONT", "default");
                currentFrFont = PrefsUtils.getString(mContext, "DEFAULT_FONT_2", "defaultFr");
                currentEnFont = PrefsUtils.getString(mContext, "DEFAULT_EN_FONT", "defaultEn");
                // Ids 1126, 1127 and 1128 are compared only against their own slot.
                if (item.getId() == 1126) {
                    if (currentFont.equals(font)) {
                        selected.setVisibility(View.VISIBLE);
                    } else {
                        selected.setVisibility(View.GONE);
                    }
                } else if (item.getId() == 1127) {
                    if (currentFrFont.equals(font)) {
                        selected.setVisibility(View.VISIBLE);
                    } else {
                        selected.setVisibility(View.GONE);
                    }
                } else if (item.getId() == 1128) {
                    if (currentEnFont.equals(font)) {
                        selected.setVisibility(View.VISIBLE);
                    } else {
                        selected.setVisibility(View.GONE);
                    }
                } else if (currentFont.equals(font) || currentFrFont.equals(font) || currentEnFont.equals(font)) {
                    selected.setVisibility(View.VISIBLE);
                } else {
                    selected.setVisibility(View.GONE);
                }
                break;
        }
    }


}
