/*
 * Tests ViewHelper's static night-mode state without the keyboard. A saved strength becomes a
 * black colour filter and a foreground on views set up through ViewHelper, and strength 0 removes
 * it. The second test shows that under the "+night" qualifier the saved 80 is replaced by 15. The
 * alpha is strength × 0xB4 / 100, so 15 gives 27 = 0x1B, and 50 gives 0x5A.
 */
package com.lorrelix.softkeyboard.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import com.lorrelix.baselibrary.utils.ViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The keyboard's own overlay: KeyboardSkinTest. Here: the dialogs and key previews it darkens too. */
    @Test
    public void theStrengthSetDarkensTheKeyboardsDialogsAndPreviews() {
        // Rebuilds the static state first, so a strength left by another test does not leak in.
        ViewHelper.refreshNightMode();
        assertNull(ViewHelper.getNightColorFilter());

        ViewHelper.saveNightProgress(context, 50);
        assertTrue(ViewHelper.getNightColorFilter() != null);
        FrameLayout dialog = new FrameLayout(context);
        ViewHelper.setupView(dialog);
        assertEquals(Color.argb(0x5A, 0, 0, 0), ((ColorDrawable) dialog.getForeground()).getColor());

        ViewHelper.saveNightProgress(context, 0);
        assertNull(ViewHelper.getColorFilter());
    }

    @Test
    public void theDarkSystemThemeHasItsOwnStrength() {
        ViewHelper.saveNightProgress(context, 80);
        // Switches the resource configuration to night mode for the rest of this test.
        RuntimeEnvironment.setQualifiers("+night");
        assertTrue(ViewHelper.isDarkMode());
        assertEquals(15, ViewHelper.getNightProgress());
        ViewHelper.refreshNightMode();
        // Compares hex strings, so toHex must format 27 exactly as "1B".
        assertEquals(Integer.toHexString(15 * 0xB4 / 100).toUpperCase(), ViewHelper.toHex(ViewHelper.getNightAlpha()));
    }
}
