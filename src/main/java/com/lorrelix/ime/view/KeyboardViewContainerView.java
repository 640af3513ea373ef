package com.lorrelix.ime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baseapp.ComposingSession;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.softkeyboard.LatinKeyboardLayout;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.view.candidate.CustomCandidateView;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * The keyboard area of the input view: the candidate bar above the standard keyboard view, and
 * the panels the input method lays over them; behind them the skin's background and its animation.
 */
public class KeyboardViewContainerView extends ConstraintLayout {

    public KeyboardViewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardView getStandardKeyboardView() {
        return findViewById(R.id.keyboard_view);
    }

    /** The candidate bar over the keys. */
    public CustomCandidateView getCandidate() {
        return findViewById(R.id.candidate_view);
    }

    public LatinKeyboardLayout getLatinKeyboardLayout() {
        return findViewById(R.id.latin_keyboard_layout);
    }

    public LatinKeyboardLayout getLatinLayout() {
        return getLatinKeyboardLayout();
    }

    /** The skin's background behind the candidate bar and the keys. */
    public View getBkgView() {
        return findViewById(R.id.keyboard_bkg);
    }

    /** The skin's animated background. */
    public SVGAImageView getAnimatorBackView() {
        return findViewById(R.id.animator_back);
    }

    /** The background follows the current skin: its picture when it has one, else its colour. */
    public void refreshBackground() {
        View bkg = getBkgView();
        if (SkinManager.hasSkinIcon(getContext(), "bkg_keyboard.png")) {
            bkg.setBackground(SkinManager.getSkinDrawable(getContext(), "bkg_keyboard.png", 0));
        } else {
            bkg.setBackgroundColor(SkinManager.getColor("color_keyboard_bkg", 0xFFD5D8DC));
        }
    }

    public void refreshSkin() {
        refreshBackground();
        getCandidate().refresh();
        getStandardKeyboardView().invalidateAllKeys();
    }

    /** The session plays the skin's animated background while the keyboard is shown. */
    public void setVideoManager(ComposingSession session) {
        session.attach(getAnimatorBackView(), false, null);
    }
}
