package com.lorrelix.softkeyboard.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.lorrelix.softkeyboard.sa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultSkinOnFirstStartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        SkinFolders.restartProcess();
    }

    /** The keyboard drawing with it: KeyboardSkinTest. Here: what the default skin leaves to the app. */
    @Test
    public void theDefaultSkinLeavesWhatItLacksToTheApp() {
        assertSame(SkinManager.defaultSkin, SkinManager.getSkin());
        assertEquals(0xFFF2F3F5, SkinManager.getExpressSkin().parse(SkinManager.getExpressSkin().midBkg));
        assertTrue(SkinManager.useDefaultIcons);
        // a colour it lacks is the caller's
        assertEquals(7, SkinManager.getColorWithFallback("color_float_bkg", "color_nothing", 7));
        // the default skin brings no key background: the app's own resource is drawn
        Drawable drawable = SkinManager.getDrawable(context, "bkg_keyboard.png", R.drawable.ime_splash);
        assertTrue(drawable instanceof BitmapDrawable);
        assertFalse(SkinManager.hasSkinIcon(context, "bkg_keyboard.png"));
        assertTrue(SkinManager.hasSkinIcon(context, "preview.png"));
        // a view keeps its own background
        FrameLayout view = new FrameLayout(context);
        SkinManager.applySkin(view, true);
        assertNull(view.getBackground());
    }

    @Test(expected = android.content.res.Resources.NotFoundException.class)
    public void anImageTheSkinLacksWithoutFallbackThrowsForTheCallerToTryTheNext() {
        SkinManager.getDrawable(context, "bkg_font_help_title.png", 0);
    }
}
