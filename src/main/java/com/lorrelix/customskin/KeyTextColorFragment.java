/*
 * Fragment with a hue bar, an alpha bar and a switch that reports key text color choices to its
 * host activity. Moving the hue bar reports that color and reseeds the alpha bar with a range from
 * the color to a faded copy. Moving the alpha bar reports a color whose alpha comes from the bar
 * position. The switch chooses which color key each report names, function keys or ordinary keys.
 * The host must implement the nested listener, the views are bound in onCreateView, and the
 * listeners are attached once the activity is created.
 */
package com.lorrelix.customskin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lorrelix.baselibrary.widgets.ColorSeekBar;
import com.lorrelix.common.util.ColorUtils;
import com.lorrelix.common.util.ViewUtils2;
import com.lorrelix.softkeyboard.sa.R;

public class KeyTextColorFragment extends Fragment {

    private ColorSeekBar colorSeekBar;
    private ColorSeekBar alphaSeekBar;
    private SwitchCompat funSwitch;

    private void setupListeners() {
        alphaSeekBar.setIsAlphaBar(true);
        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
                listener.onKeyTextColorChanged(color, funSwitch.isChecked() ? "color_func_key_text" : "color_key_text");
                int argb = color;
                // Keeps the RGB and sets the alpha to 0x40, so 0xFF336699 becomes 0x40336699 and
                // the alpha bar spans from the full color to a roughly quarter-opaque one.
                argb = argb & 0xffffff | 0x40000000;
                int colorSeeds[] = {color, argb};
                alphaSeekBar.setColorSeeds(colorSeeds);
            }
        });
        alphaSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
                // The position is widened to double before dividing by 100, so position 62 passes
                // 0.62 to withAlpha instead of truncating to zero.
                int keyColor = ColorUtils.withAlpha(color, (float) (colorBarPosition * 1d / 100));
                listener.onKeyTextColorChanged(keyColor, funSwitch.isChecked() ? "color_func_key_text" : "color_key_text");
            }
        });
        // Runs after layout. It sets the same starting positions once with the switch on and once
        // with it off, so any report they trigger covers both the function-key and ordinary-key
        // colors. The switch ends unchecked.
        colorSeekBar.post(new Runnable() {
            @Override
            public void run() {
                colorSeekBar.setColorBarPosition(0);
                alphaSeekBar.setColorBarPosition(62);

                funSwitch.setChecked(true);
                colorSeekBar.setColorBarPosition(0);
                alphaSeekBar.setColorBarPosition(62);

                funSwitch.setChecked(false);
            }
        });
    }


    public static KeyTextColorFragment newInstance() {
        return new KeyTextColorFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnColorChangeListener; if it does not, attaching
            // fails with a ClassCastException that includes the activity's string form.
            listener = (OnColorChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_key_text_color, container, false);
        colorSeekBar = (ColorSeekBar) view.findViewById(R.id.text_color_seekbar);
        alphaSeekBar = (ColorSeekBar) view.findViewById(R.id.text_alpha_seekbar);
        funSwitch = (SwitchCompat) view.findViewById(R.id.switch_fun);
        ViewUtils2.adapt(view);
        return view;
    }

    /**
     * Assigned in onAttach; both bar callbacks call it without a null check.
     */
    private OnColorChangeListener listener;

    interface OnColorChangeListener {
        /**
         * From this fragment, type is either color_func_key_text or color_key_text.
         */
        void onKeyTextColorChanged(int color, String type);
    }
}
