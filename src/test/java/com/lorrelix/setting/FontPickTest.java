/*
 * Tests the font settings list with native graphics on, so the keyboard draws real pixels into a
 * bitmap. The list is measured and laid out by hand before rows are clicked by adapter position.
 * The first test checks the preferences written and the try-out intent. The second renders the
 * keyboard before and after a pick and expects the bitmaps to differ, saving the font screen and
 * each keyboard view through ProgramStart.save.
 */
package com.lorrelix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.KeyboardHost;
import com.lorrelix.ProgramStart;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.setting.font.FontSettingActivity;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The font screen: picking the English keyboard's font saves it (also for French) and opens the
 * try-out screen; a bundled font picked for Arabic draws the keyboard's key labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontPickTest {

    @Test
    public void pickingTheEnglishFontSavesItAndOpensTheTryOut() {
        FontSettingActivity activity = Robolectric.buildActivity(FontSettingActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Without this explicit measure and layout, rows may have no view holders and
        // findViewHolderForAdapterPosition could return null.
        layOut(list);
        // The English font row is the last one. For example, with 5 items it sits at index 4.
        int english = list.getAdapter().getItemCount() - 1;

        list.findViewHolderForAdapterPosition(english).itemView.performClick();

        // One pick writes the same "defaultEn" value under both keys. The empty default makes a
        // missing key fail.
        assertEquals("defaultEn", PrefsUtils.getString(activity, "DEFAULT_EN_FONT", ""));
        assertEquals("defaultEn", PrefsUtils.getString(activity, "DEFAULT_FONT_2", ""));
        Intent tryOut = shadowOf(activity).getNextStartedActivity();
        assertEquals(FontTestActivity.class.getName(), tryOut.getComponent().getClassName());
        // The default of false means the intent must actually carry "jiuo" set to true.
        assertTrue(tryOut.getBooleanExtra("jiuo", false));
    }

    @Test
    public void anArabicFontPickedDrawsTheKeyLabels() throws Exception {
        // This snapshot is taken before the font activity exists, so it shows the labels as drawn
        // before any pick.
        Bitmap before = keys();
        FontSettingActivity activity = Robolectric.buildActivity(FontSettingActivity.class).setup().visible().get();
        ProgramStart.save(activity.getWindow().getDecorView(), "font_setting");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        layOut(list);

        // The test expects the row at position 3 to store "KacstOne.ttf" under DEFAULT_FONT.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();

        assertEquals("KacstOne.ttf", PrefsUtils.getString(activity, "DEFAULT_FONT", ""));
        // keys() starts a new keyboard for the second snapshot, so differing pixels show the new
        // font reached the key labels.
        assertFalse(keys().sameAs(before));
    }

    /** The keys of the keyboard as it opens on a text field. */
    private static Bitmap keys() throws Exception {
        // Each call sets up a new SoftKeyboard service and opens it on a plain activity with an
        // empty EditorInfo.
        SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
        KeyboardHost.open(ime, Robolectric.buildActivity(Activity.class).setup().get(), new EditorInfo());
        // Draining the looper lets the view be laid out. Otherwise getWidth() and getHeight()
        // could be 0, and Bitmap.createBitmap throws on a zero size.
        shadowOf(Looper.getMainLooper()).idle();
        View keys = ime.getKeyboardView();
        // The bitmap matches the view's size. sameAs compares size, config and every pixel.
        Bitmap bitmap = Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888);
        keys.draw(new Canvas(bitmap));
        ProgramStart.save(keys, "keyboard_font");
        return bitmap;
    }

    private static void layOut(RecyclerView list) {
        // 1080 by 4000 pixels, both EXACTLY, so the whole list gets room to bind its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }
}
