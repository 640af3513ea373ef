package com.lorrelix.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lorrelix.baselibrary.utils.EventTracker;

/**
 * One switch row of the input-helper settings: a picture of the helper, its title and a switch.
 * A tap toggles the switch, tells the toggle listener the new state, reports the change under
 * the row's event name and then tells the click listener.
 */
public class InputHelpSettingItem extends LinearLayout {
    public interface OnToggleListener {
        void onToggle(boolean on);
    }

    public interface OnItemClickListener {
        void onItemClick();
    }

    private final ImageView tip;
    private final TextView title;
    private final SwitchCompat switchView;
    private OnItemClickListener clickListener;

    public InputHelpSettingItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        tip = new ImageView(context);
        addView(tip, new LayoutParams(pad * 6, pad * 4));
        title = new TextView(context);
        title.setTextSize(16);
        title.setTextColor(0xFF202124);
        title.setPadding(pad * 2, 0, pad, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        switchView = new SwitchCompat(context);
        switchView.setClickable(false);
        addView(switchView);
    }

    /** The switch's state, the event name of its changes and who hears them. */
    public void setup(boolean checked, String eventName, OnToggleListener listener) {
        switchView.setChecked(checked);
        setOnClickListener(v -> {
            boolean on = !switchView.isChecked();
            switchView.setChecked(on);
            listener.onToggle(on);
            new EventTracker(getContext()).event(eventName).param("switch", on ? "on" : "off").send();
            if (clickListener != null) {
                clickListener.onItemClick();
            }
        });
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTipIv(int resId) {
        tip.setImageResource(resId);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }
}
