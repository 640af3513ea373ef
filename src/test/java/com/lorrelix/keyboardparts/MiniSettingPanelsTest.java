/*
 * Each test opens the keyboard in a visible, focused host activity and opens the mini settings
 * from the candidate bar. It taps one item by its label and checks the panel, dialog, popup window
 * or screen that the tap leads to. Shared helpers do the routine steps. idle runs the main looper
 * for a second of virtual time, tapItem finds a label by scrolling the list one screenful at a
 * time, layout re-measures the host window at its current size, and save renders a view to a PNG
 * under target/screens. idle, tapItem and save are static so the other test classes can reuse
 * them.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.KeyboardHost;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.ime.tool.ToolBarActivity;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The mini settings' panels, each opened from its item on the running keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniSettingPanelsTest {
    /**
     * Set fresh by openKeyboard before every test; field is the EditText that KeyboardHost.open
     * returns and that the keyboard types into.
     */
    private SoftKeyboard ime;
    private Activity host;
    private EditText field;

    @Before
    public void openKeyboard() {
        // a returning user: the first-use layout guide (over the keys) was seen
        PrefsUtils.putBoolean("QFT9_GUIDE", true);
        ime = Robolectric.setupService(SoftKeyboard.class);
        host = Robolectric.buildActivity(Activity.class).setup().visible().windowFocusChanged(true).get();
        field = KeyboardHost.open(ime, host, new EditorInfo());
        idle();
    }

    @Test
    public void numberRowOpens() throws Exception {
        tapItem(R.string.number_row);
        View row = ime.getKeyboardContainer().findViewById(R.id.number_row_root);
        assertNotNull("no number row panel", row);
        // A width above 0 shows the panel was laid out, not only added.
        assertTrue(row.getWidth() > 0);
        save("number_row");
    }

    @Test
    public void enFrOpens() throws Exception {
        tapItem(R.string.mini_setting_en_fr);
        assertNotNull("no EN/FR panel", ime.getKeyboardContainer().findViewById(R.id.en_fr_root));
        save("en_fr");
    }

    @Test
    public void textSizeConfirmClosesTheDialog() throws Exception {
        tapItem(R.string.text_size);
        // Robolectric's record of the last shown dialog is the only handle on it, because the item
        // creates it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no text size dialog", dialog != null && dialog.isShowing());
        save(dialog.getWindow().getDecorView(), "text_size");
        dialog.findViewById(R.id.confirm).performClick();
        idle();
        // Checked only after the idle, so a dismiss that is posted still counts.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneHandNarrowsTheKeysAtOnce() throws Exception {
        View keys = ime.getKeyboardContainer().getStandardKeyboardView();
        // Taken before the tap so the width after the re-layout has something to compare against.
        int fullWidth = keys.getWidth();
        tapItem(R.string.one_hand_mode);
        // A fresh measure and layout applies the new mode without waiting for a frame.
        layout();
        assertEquals(View.VISIBLE, ime.getKeyboardContainer().findViewById(R.id.leftFull).getVisibility());
        assertTrue(keys.getWidth() < fullWidth);
        save("one_hand");
    }

    @Test
    public void englishKeyboardStaysEnglishWhenTheMiniSettingsOpenAndClose() throws Exception {
        KeyboardView keys = ime.getKeyboardView();
        KeyboardProvider.Key language = keys.getKeyboard().findKey(KeyboardProvider.KEYCODE_LANGUAGE);
        // A down then an up at the centre of the language key is one tap; each event gets its own
        // timestamp.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            keys.dispatchTouchEvent(MotionEvent.obtain(now, now, action, language.x + language.width / 2f, language.y + language.height / 2f, 0));
        }
        idle();
        ime.getCandidateView().getSettingView().performClick();
        ime.getKeyboardContainer().getViewTreeObserver().dispatchOnPreDraw();
        idle();
        // Back must close the mini settings, and the keyboard must still be english afterwards.
        ime.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(ime.getKeyboardContainer().findViewById(R.id.mini_setting_recyclerview));
        assertEquals("english", keys.getKeyboard().getKeyboardName());
        save("mini_settings_closed_english");
    }

    @Test
    public void keyboardHeightDragRaisesTheKeysAtOnce() throws Exception {
        View keys = ime.getKeyboardContainer().getStandardKeyboardView();
        int height = keys.getHeight();
        tapItem(R.string.keyboard_height_text);
        View handle = null;
        // The height popup is a separate window, so the window manager's added views are searched
        // for curved_top; if several match, the last one wins.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(ime.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.curved_top) != null) {
                handle = window.findViewById(R.id.curved_top);
            }
        }
        assertNotNull("no height popup", handle);
        save(handle.getRootView(), "keyboard_height");
        long now = SystemClock.uptimeMillis();
        // Moving from y 400 to y 300 drags the handle up by 100 pixels; the keys must end up
        // taller than before.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 400, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 300, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 300, 0));
        idle();
        layout();
        assertTrue(keys.getHeight() + " after " + height, keys.getHeight() > height);
    }

    @Test
    public void cursorToolsInSelectModeSelectTheTextTheCursorPasses() throws Exception {
        // Focus plus a commit of hello, with the cursor left after the text, gives the cursor
        // something to pass.
        field.requestFocus();
        ime.getCurrentInputConnection().commitText("hello", 1);
        idle();
        tapItem(R.string.cursor_tools);
        View panel = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(ime.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.tvsel) != null) {
                // The whole window is kept, since both buttons used below are looked up inside it.
                panel = window;
            }
        }
        assertNotNull("no cursor panel", panel);
        // tvsel switches to select mode and left_most then moves the cursor to the start, so the
        // text from the end back to the start becomes the selection.
        panel.findViewById(R.id.tvsel).performClick();
        panel.findViewById(R.id.left_most).performClick();
        idle();
        assertEquals("hello", String.valueOf(ime.getCurrentInputConnection().getSelectedText(0)));
    }

    @Test
    public void toolbarScreenTakesAnUncheckedToolOffTheOpenBar() throws Exception {
        tapItem(R.string.custom_toolbar);
        // The custom toolbar item starts an activity; its intent is taken from the application's
        // record and built here.
        Activity screen = Robolectric.buildActivity(ToolBarActivity.class,
                shadowOf(host.getApplication()).getNextStartedActivity()).setup().visible().get();
        // the screen takes the focus from the field: the keyboard's input view finishes, as the system does it
        ime.onFinishInputView(true);
        ViewGroup list = screen.findViewById(R.id.setting_list);
        // Index 0 is skipped and each later child is cast to SwitchCompat; the row labelled GIF is
        // clicked to toggle it.
        for (int i = 1; i < list.getChildCount(); i++) {
            if ("GIF".contentEquals(((SwitchCompat) list.getChildAt(i)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        save(screen.getWindow().getDecorView().getRootView(), "toolbar_setting");
        idle();
        // Only the GIF icon may leave the candidate bar; the emoji icon must stay.
        assertEquals(View.GONE, ime.getCandidateView().findViewById(R.id.gif).getVisibility());
        assertEquals(View.VISIBLE, ime.getCandidateView().findViewById(R.id.emoji).getVisibility());
        save("toolbar_bar");
    }

    private void layout() {
        // EXACTLY specs at the window's current size force children whose size changed to be laid
        // out again.
        View view = host.getWindow().getDecorView().getRootView();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getWidth(), view.getHeight());
    }

    private void tapItem(int text) {
        tapItem(ime, text);
    }

    static void idle() {
        // A full second of virtual time also runs delayed posts, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The candidate bar's settings icon opens the mini settings; the item is tapped. */
    static void tapItem(SoftKeyboard ime, int text) {
        // The pre-draw pass and the idle let the list be added before it is looked up.
        ime.getCandidateView().getSettingView().performClick();
        ime.getKeyboardContainer().getViewTreeObserver().dispatchOnPreDraw();
        idle();
        RecyclerView list = ime.getKeyboardContainer().findViewById(R.id.mini_setting_recyclerview);
        assertNotNull("no mini settings", list);
        String name = ime.getString(text);
        // Walks the list one screenful at a time: each round scrolls to first and adds the number
        // of bound rows. With 5 rows shown and 12 items, it checks from 0, then 5, then 10. Only
        // bound rows are children, which is why the scrolling is needed.
        for (int first = 0; first < list.getAdapter().getItemCount(); first += list.getChildCount()) {
            list.scrollToPosition(first);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View item = list.getChildAt(i);
                // Labels must match the string resource text exactly.
                if (name.contentEquals(((TextView) item.findViewById(R.id.mini_setting_text)).getText())) {
                    item.performClick();
                    idle();
                    return;
                }
            }
        }
        // Reached only when no bound row in any round carried the label.
        throw new AssertionError("no item " + name);
    }

    private void save(String name) throws Exception {
        // Lays out first so the picture shows the latest state.
        layout();
        save(host.getWindow().getDecorView().getRootView(), name);
    }

    static void save(View view, String name) throws Exception {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run; a file with the same name is
        // overwritten.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // The quality argument has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
