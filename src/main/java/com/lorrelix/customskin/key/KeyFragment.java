/*
 * Builds the key page from a layout: a row of colour swatches made in code, a border switch, a
 * corner switch and a child KeyTextColorFragment. Each control writes into the KeySkin given by
 * setKeySkin, then calls the host's refreshKeySkin with both flags false. setKeySkin must come
 * before the controls are used, since their listeners dereference the skin.
 */
package com.lorrelix.customskin.key;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lorrelix.customskin.CustomSkinActivity;
import com.lorrelix.customskin.KeyTextColorFragment;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.KeySkin;

/**
 * The editor's key page: the key colour (or no fill), a border switch and round or square
 * corners for plain keys, and the key text colour (KeyTextColorFragment). Each change edits the
 * KeySkin and asks the host to redraw the keys (OnKeySkinChangeListener).
 */
public class KeyFragment extends Fragment {
    private static final String ARG_REEDIT = "reedit";
    /**
     * The last entry has zero alpha, the swatch for keys with no fill.
     */
    private static final int[] KEY_COLORS = {CustomSkinActivity.DEFAULT_KEY_COLOR, 0xFF000000, 0xFF1790F3, 0xFFE53935, 0xFF43A047, 0x00FFFFFF};

    public interface OnKeySkinChangeListener {
        void refreshKeySkin(boolean fromAlphaBar, boolean isAuto);
    }

    private OnKeySkinChangeListener listener;
    private KeySkin keySkin;
    private View root;

    public static KeyFragment newInstance(boolean isReedit) {
        KeyFragment fragment = new KeyFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_REEDIT, isReedit);
        fragment.setArguments(args);
        return fragment;
    }

    public void setKeySkin(KeySkin keySkin) {
        this.keySkin = keySkin;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnKeySkinChangeListener or this cast throws.
        listener = (OnKeySkinChangeListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.custom_key_page, container, false);
        LinearLayout colors = root.findViewById(R.id.key_color_list);
        int size = (int) getResources().getDimension(R.dimen.d_40);
        for (int color : KEY_COLORS) {
            View swatch = new View(inflater.getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setStroke(2, Color.GRAY);
            swatch.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each swatch gets margins of an eighth of its size, for example 5 px around a 40 px
            // swatch.
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            colors.addView(swatch, params);
            swatch.setOnClickListener(v -> {
                keySkin.name = null;
                keySkin.setColor(color);
                listener.refreshKeySkin(false, false);
            });
        }
        SwitchCompat border = root.findViewById(R.id.key_border_switch);
        // The switch is set before its listener is attached, so showing the current state does not
        // trigger a redraw; with no skin the border starts off.
        border.setChecked(keySkin != null && keySkin.getBorder() > 0);
        border.setOnCheckedChangeListener((b, checked) -> {
            // On writes a border of 2, off writes 0.
            keySkin.setBorder(checked ? 2 : 0);
            listener.refreshKeySkin(false, false);
        });
        SwitchCompat round = root.findViewById(R.id.key_round_switch);
        // Unlike the border, a missing skin leaves the round switch on.
        round.setChecked(keySkin == null || keySkin.getCorner() > 0);
        round.setOnCheckedChangeListener((b, checked) -> {
            keySkin.setCorner(checked ? CustomSkinActivity.CORNER_RADIUS_PX : 0);
            listener.refreshKeySkin(false, false);
        });
        // Only on first creation: after a restore the child fragment manager brings the text
        // colour fragment back itself, and commitNow adds it before the view is returned.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.key_text_color_container, KeyTextColorFragment.newInstance())
                    .commitNow();
        }
        return root;
    }

    public void setPanelHidden(boolean hidden) {
        // Before the view exists the call is dropped and not remembered.
        if (root != null) {
            int bottom = hidden ? (int) getResources().getDimension(R.dimen.d_80) : 0;
            root.setPadding(0, 0, 0, bottom);
        }
    }
}
