/*
 * Each test clears the app database on a worker thread, opens the keyboard in a host activity and
 * reaches the clipboard or quick-text page through MiniSettingPanelsTest.tapItem. Clips come from
 * the system clipboard via copy, while quick texts are inserted straight into the database. The
 * page's list is found by a depth-first search under quick_text_root. Rows load off the main
 * thread, so checks go through StandInServer.awaitOnMainLooper. Its supplier returns the list only
 * once the wanted rows show, and null otherwise.
 */
package com.lorrelix.keyboardparts;

import static com.lorrelix.keyboardparts.MiniSettingPanelsTest.idle;
import static com.lorrelix.keyboardparts.MiniSettingPanelsTest.save;
import static com.lorrelix.keyboardparts.MiniSettingPanelsTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.KeyboardHost;
import com.lorrelix.api.StandInServer;
import com.lorrelix.api.model.QuickInfo;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.data.AppDatabase;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.puick.lock.PuickLockManager;
import com.lorrelix.puick.paste.PasteEditActivity;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.PrefKeys;

/** The keyboard's clipboard and quick-text pages, opened from the mini settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickTextTest {
    private SoftKeyboard ime;
    private Activity host;
    private EditText field;

    @Before
    public void openKeyboard() throws InterruptedException {
        // the database stays open across the tests of one sandbox: each test starts with empty tables
        Thread clear = new Thread(() -> AppDatabase.getInstance(BaseApp.mContext).clearAllTables());
        // Joined so every table is empty before the keyboard opens and reads them.
        clear.start();
        clear.join();
        ime = Robolectric.setupService(SoftKeyboard.class);
        host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        field = KeyboardHost.open(ime, host, new EditorInfo());
        idle();
    }

    @Test
    public void copiedTextsListNewestFirstAndATapPastesOne() throws Exception {
        // Two copies in order; the later one must be listed first.
        copy("see you at 8");
        copy("bring the keys");
        tapItem(ime, R.string.paste_board);
        RecyclerView page = awaitRows(2);
        assertEquals("bring the keys", rowText(page, 0));
        assertEquals("see you at 8", rowText(page, 1));
        save(host.getWindow().getDecorView().getRootView(), "clipboard");

        // Row 1 is the older clip; tapping it types it into the empty field.
        page.getChildAt(1).performClick();
        assertEquals("see you at 8", field.getText().toString());
    }

    @Test
    public void anEditedClipReplacesTheOldOne() throws Exception {
        copy("meet at noon");
        tapItem(ime, R.string.paste_board);
        RecyclerView page = awaitRows(1);
        // a long press opens the clip's card, whose edit button opens the editor
        page.getChildAt(0).performLongClick();
        // The card's edit button is in the keyboard container; its click starts PasteEditActivity,
        // whose intent is taken from the application's started-activity record.
        ime.getKeyboardContainer().findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PasteEditActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(PasteEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.paste_edit)).setText("meet at one");
        editor.findViewById(R.id.save).performClick();
        // The supplier yields true only once the editor is finishing, so the wait ends after the
        // save has been handled.
        StandInServer.awaitOnMainLooper(() -> editor.isFinishing() ? true : null);

        // The page is opened again to read the history after the edit.
        tapItem(ime, R.string.paste_board);
        // the edited text takes the clip's place at the top
        RecyclerView edited = StandInServer.awaitOnMainLooper(() -> {
            RecyclerView list = findPage();
            return list != null && list.getChildCount() > 0 && "meet at one".equals(rowText(list, 0)) ? list : null;
        });
        assertNotNull("the edited clip is not listed", edited);
        // No bound row may still show the old text, so the edit did not leave a second entry
        // beside the new one.
        for (int i = 0; i < edited.getChildCount(); i++) {
            assertNotEquals("meet at noon", rowText(edited, i));
        }
    }

    @Test
    public void theClosedClipboardLockOpensWithItsPasswordOnly() throws Exception {
        // the lock as its setup leaves it: on, closed, with its password
        PrefsUtils.putBoolean("PASTE_LOCK_OPEN", true);
        PrefsUtils.putString(PrefKeys.pasteLockPwd, "2468");
        PuickLockManager.INSTANCE.onLockTap(false);
        copy("pin 1234");
        tapItem(ime, R.string.paste_board);
        awaitRows(1).getChildAt(0).performLongClick();
        ime.getKeyboardContainer().findViewById(R.id.lock).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue("no password panel", panel != null && panel.isShowing());
        idle();
        android.view.View card = panel.getWindow().getDecorView();
        // The dialog window is measured at the host's width and its natural height, then laid out,
        // so save gets a size above zero.
        card.measure(android.view.View.MeasureSpec.makeMeasureSpec(host.getWindow().getDecorView().getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        save(card, "clipboard_lock");

        EditText password = panel.findViewById(R.id.pwd_first);
        password.setText("1357");
        // 1357 is not the stored 2468, so the panel stays open and the mode stays 2; only the
        // stored password closes it and moves the mode to 1.
        panel.findViewById(R.id.yes).performClick();
        assertTrue(panel.isShowing());
        assertEquals(2, PuickLockManager.INSTANCE.getMode());
        password.setText("2468");
        panel.findViewById(R.id.yes).performClick();
        idle();
        assertFalse(panel.isShowing());
        assertEquals(1, PuickLockManager.INSTANCE.getMode());
    }

    @Test
    public void savedQuickTextsShowAndATapTypesOne() throws Exception {
        // Inserted on a worker thread and joined before the page opens; the second argument is the
        // text the row shows and a tap types.
        Thread insert = new Thread(() -> AppDatabase.getInstance(BaseApp.mContext).quickDao()
                .insert(new QuickInfo("omw", "Running late, start without me", System.currentTimeMillis())));
        insert.start();
        insert.join();
        tapItem(ime, R.string.quick_text);
        // the newest quick text comes first
        RecyclerView page = StandInServer.awaitOnMainLooper(() -> {
            RecyclerView list = findPage();
            return list != null && list.getChildCount() > 0
                    && "Running late, start without me".equals(rowText(list, 0)) ? list : null;
        });
        assertNotNull("the saved quick text is not listed first", page);
        save(host.getWindow().getDecorView().getRootView(), "quick_text");

        page.getChildAt(0).performClick();
        assertEquals("Running late, start without me", field.getText().toString());
    }

    private static void copy(String text) throws InterruptedException {
        // Sets the system clipboard and idles so the keyboard can react to the change before the
        // next step.
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", text));
        idle();
        // each copy is kept with its own time
        Thread.sleep(5);
    }

    /** The open page's list once it holds that many rows (the history is read off the main thread). */
    private RecyclerView awaitRows(int count) throws InterruptedException {
        // At least count rows, not exactly that many, so extra rows do not fail the wait.
        RecyclerView page = StandInServer.awaitOnMainLooper(() -> {
            RecyclerView list = findPage();
            return list != null && list.getChildCount() >= count ? list : null;
        });
        // A null here means the rows never showed within the wait.
        assertNotNull("no page with " + count + " rows", page);
        return page;
    }

    private RecyclerView findPage() {
        // Null while the page is not open, which the waiting suppliers treat as not ready yet.
        android.view.View quick = ime.getKeyboardContainer().findViewById(R.id.quick_text_root);
        return quick == null ? null : findRecycler((android.view.ViewGroup) quick);
    }

    private static RecyclerView findRecycler(android.view.ViewGroup group) {
        // Depth first in child order, so the first RecyclerView met under the root is returned
        // even if another lies deeper or later.
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof android.view.ViewGroup) {
                RecyclerView found = findRecycler((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String rowText(RecyclerView page, int row) {
        // Reads a bound row by child index, so row 0 is the first visible row, not necessarily the
        // first item.
        return ((TextView) page.getChildAt(row).findViewById(R.id.puick_item_text)).getText().toString();
    }
}
