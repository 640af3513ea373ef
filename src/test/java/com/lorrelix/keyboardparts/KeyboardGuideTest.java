/*
 * Opens the keyboard twice in one test. On the first opening, after a pre-draw pass and an idle,
 * exactly one LayoutSelectView must be in the container and the QFT9_GUIDE preference must be set.
 * The guide is then removed and the window hidden, and on the second opening no guide may appear.
 * find walks the view tree depth first for the first LayoutSelectView, and guides turns that
 * result into a count of 0 or 1.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.lorrelix.KeyboardHost;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.ime.view.LayoutSelectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The first-use layout guide (its own class: the guide state is one per process). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardGuideTest {
    @Test
    public void layoutGuideShowsOnFirstUseOnly() throws Exception {
        SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        KeyboardHost.open(ime, host, new EditorInfo());
        // Runs the container's pre-draw listeners by hand before the idle, as a real draw would.
        ime.getKeyboardContainer().getViewTreeObserver().dispatchOnPreDraw();
        MiniSettingPanelsTest.idle();
        assertEquals(1, guides(ime.getKeyboardContainer()));
        assertTrue(PrefsUtils.getBoolean("QFT9_GUIDE", false));
        MiniSettingPanelsTest.save(host.getWindow().getDecorView().getRootView(), "guide_layout");
        // Removing the shown guide makes the second count depend only on whether it is added
        // again.
        ime.getKeyboardContainer().removeView(find(ime.getKeyboardContainer()));
        ime.hideWindow();
        KeyboardHost.open(ime, host, new EditorInfo());
        ime.getKeyboardContainer().getViewTreeObserver().dispatchOnPreDraw();
        MiniSettingPanelsTest.idle();
        assertEquals(0, guides(ime.getKeyboardContainer()));
    }

    private static int guides(ViewGroup group) {
        // Never more than 1, because find stops at the first guide; two guides would still count
        // as one.
        return find(group) == null ? 0 : 1;
    }

    private static View find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof LayoutSelectView) {
                return child;
            }
            // The subtree is searched once to test and again to return, so a guide at any depth is
            // found, and siblings after a matching group are never visited.
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }
}
