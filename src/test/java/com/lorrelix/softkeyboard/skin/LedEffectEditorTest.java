/*
 * Starts LedTestActivity under Robolectric while the current skin "blue" carries a radial effect.
 * The test then drives the activity only through its title bar menu: item 1 fills the form from
 * the skin's effect, 3 saves the form to a picked file, 4 loads that file back, and 2 applies the
 * form to the skin. pick() answers each document request with a plain file URI. The checks cover
 * the form fields, the saved JSON text and the skin's EffectInfo after applying.
 */
package com.lorrelix.softkeyboard.skin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrelix.led.LedTestActivity;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The light effect editor, as its intent starts it, with the current skin's effect. */
@RunWith(RobolectricTestRunner.class)
public class LedEffectEditorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Picks an item of the title bar's menu. */
    private static void menu(LedTestActivity activity, int item) {
        // The title bar's first child is a view group whose last child is the menu button.
        ViewGroup toolbar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.led_title_bar)).getChildAt(0);
        View menu = toolbar.getChildAt(toolbar.getChildCount() - 1);
        // Checks the label, so picking the wrong child fails here rather than in a later step.
        assertEquals("菜单", ((TextView) menu).getText().toString());
        menu.performClick();
        // The item is chosen by its index in the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Answers the document picker the menu item opened with the file. */
    private static void pick(LedTestActivity activity, File file) {
        // Takes the oldest pending request. Robolectric returns null when none was started, and
        // reading intent then throws NullPointerException.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void theSkinsEffectIsCopiedSavedLoadedBackAndAppliedToTheSkin() throws Exception {
        // Called here because this class has no @Before to reset SkinManager's static state.
        SkinFolders.restartProcess();
        SkinFolders.install(context, "blue", "info.json");
        SkinManager.setCurrentSkin(context, "blue");
        EffectInfo effect = new EffectInfo();
        effect.type = 3;
        // The form shows this fraction as a percentage: 0.4 × 100 gives "40". Applying divides it
        // back to 0.4.
        effect.radius = 0.4f;
        effect.maxLife = 500;
        effect.colors = new int[]{0xFFFF0000, 0xFF0000FF};
        effect.positions = new float[]{0f, 1f};
        SkinManager.getCurrentSkin().setEffectInfo(effect);
        LedTestActivity activity = Robolectric.buildActivity(LedTestActivity.class,
                new Intent(context, LedTestActivity.class)).setup().get();
        EditText maxLife = activity.findViewById(R.id.led_max_life);

        menu(activity, 1);
        assertTrue(((RadioButton) activity.findViewById(R.id.led_radial)).isChecked());
        assertEquals("40", ((EditText) activity.findViewById(R.id.led_radius)).getText().toString());
        assertEquals("500", maxLife.getText().toString());

        // Changed before saving, so the file is shown to hold the form's value, not the skin's
        // 500.
        maxLife.setText("900");
        File file = new File(context.getFilesDir(), "led.json");
        menu(activity, 3);
        pick(activity, file);
        // A plain substring check, so any whitespace around the colon would fail it.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("\"maxLife\":900"));

        // Changed before loading, so "900" can only come back from the file.
        maxLife.setText("1");
        menu(activity, 4);
        pick(activity, file);
        assertEquals("900", maxLife.getText().toString());

        menu(activity, 2);
        EffectInfo applied = SkinManager.getCurrentSkin().getEffectInfo();
        assertEquals(3, applied.type);
        assertEquals(900, applied.maxLife);
        assertEquals(0.4f, applied.radius, 0.001f);
        assertArrayEquals(new int[]{0xFFFF0000, 0xFF0000FF}, applied.colors);
    }
}
