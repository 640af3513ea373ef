/*
 * Opens the keyboard on a field whose EditorInfo names another app's package, then sets the system
 * clipboard and idles so the keyboard can react. The paste bar must then appear in the keyboard
 * container. ClipboardUtil must still hold the text while hasClip reports false. Clicking the
 * offered text must type it into the field.
 */
package com.lorrelix.keyboardparts;

import static com.lorrelix.keyboardparts.MiniSettingPanelsTest.idle;
import static com.lorrelix.keyboardparts.MiniSettingPanelsTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorrelix.KeyboardHost;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.ClipboardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A text copied while the keyboard is shown is offered in the paste bar once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PastePromptTest {

    @Test
    public void copiedTextIsOfferedOnce() throws Exception {
        SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        // a field of another app: the keyboard's own screens get no paste bar
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.chat";
        EditText field = KeyboardHost.open(ime, host, info);
        idle();
        // Ensures the copy below happens while the input view is shown.
        assertTrue(ime.isInputViewShown());

        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "see you at 8"));
        // Runs whatever the clipboard change posted to the main looper before the bar is looked
        // up.
        idle();
        View bar = ime.getKeyboardContainer().findViewById(R.id.pasted_view_root);
        assertNotNull("no paste bar", bar);
        save(host.getWindow().getDecorView().getRootView(), "paste_prompt");
        // After the bar appears, hasClip reads false while getText still returns the copied text;
        // the test takes this pair as the single offer being used.
        assertFalse(ClipboardUtil.getInstance().hasClip());
        assertEquals("see you at 8", ClipboardUtil.getInstance().getText());

        // The field starts empty, so after the click its text equals the clip exactly.
        bar.findViewById(R.id.pasted_str).performClick();
        assertEquals("see you at 8", field.getText().toString());
    }
}
