/*
 * Drives the emoji maker's editor activity, started with no intent extras, over its built-in
 * parts. One test edits an offset and deletes a picture on the eyes page, exports through a
 * create-document result and reads the zip back. Another checks that a blank offset field keeps
 * the dialog open. A third checks that choosing save from the quit dialog writes the package and
 * finishes only after that. `layout` must run on a page's list before its rows can be found.
 */
package com.lorrelix.fragment.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.expressmaker.ExpressMkrActivityForEdit;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The emoji maker's editor, opened by its intent: offsets, a deletion, the export. */
@RunWith(RobolectricTestRunner.class)
public class EmojiMakerEditorTest {

    @Test
    public void anOffsetAndADeletionGoIntoTheExportedPackage() throws Exception {
        ExpressMkrActivityForEdit editor = Robolectric.buildActivity(ExpressMkrActivityForEdit.class).setup().visible().get();

        // the pages: eyes, fonts, face, mouth; the eyes page shows its two pictures
        ViewPager pages = editor.findViewById(R.id.express_page);
        // Four pages: eyes, fonts, face and mouth. The eyes list is the pager's first child.
        assertEquals(4, pages.getAdapter().getCount());
        RecyclerView eyes = (RecyclerView) pages.getChildAt(0);
        layout(eyes);
        assertEquals(2, eyes.getAdapter().getItemCount());

        // the first gets an offset, the second is deleted
        eyes.getLayoutManager().findViewByPosition(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_xx)).setText("5");
        ((EditText) dialog.findViewById(R.id.edit_yy)).setText("-3");
        // Saving with 5 and -3 is what the exported JSON later records for this picture.
        dialog.findViewById(R.id.edit_save).performClick();
        eyes.getLayoutManager().findViewByPosition(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_delete).performClick();
        // The deletion takes effect in the adapter at once, with no looper idle needed.
        assertEquals(1, eyes.getAdapter().getItemCount());

        // exported to the chosen document
        editor.findViewById(R.id.toolbar_text_menu).performClick();
        // The zip is written to whatever URI the result carries, so a file URI in the cache
        // directory lets the test open the output directly.
        File zip = new File(editor.getCacheDir(), "emojiMkr.zip");
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        // Idling runs the export that the result triggers, before the zip is opened.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, String> entries = new HashMap<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                // Every entry is read as UTF-8 text. Only the keys are used, except for the JSON
                // entry checked at the end.
                entries.put(entry.getName(), new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // the eyes keep one picture and its icon, renumbered; the other pages are whole
        assertTrue(entries.containsKey("emojiMkr/emoji/eyes/emoji-eyes-1.png"));
        assertTrue(entries.containsKey("emojiMkr/icon/eyes/icon-eyes-1.png"));
        // After the deletion only one eyes picture is left, so no second eyes entry may appear in
        // the package.
        assertTrue(!entries.containsKey("emojiMkr/emoji/eyes/emoji-eyes-2.png"));
        assertTrue(entries.containsKey("emojiMkr/emoji/face/emoji-face-2.png"));
        assertTrue(entries.containsKey("emojiMkr/icon/mouth/icon-mouth-2.png"));
        assertTrue(entries.containsKey("emojiMkr/tabs/face.png"));
        assertTrue(entries.containsKey("emojiMkr/camera.png"));
        // Only the picture given an offset appears in the JSON, keyed by its exported file name,
        // with x 5 and y -3 exactly as typed.
        assertEquals("{\"emoji-eyes-1.png\":{\"x\":5,\"y\":-3}}", entries.get("emojiMkr/positon.json"));
    }

    @Test
    public void aClearedOffsetLeavesTheDialogOpen() {
        ExpressMkrActivityForEdit editor = Robolectric.buildActivity(ExpressMkrActivityForEdit.class).setup().visible().get();
        RecyclerView eyes = (RecyclerView) ((ViewPager) editor.findViewById(R.id.express_page)).getChildAt(0);
        layout(eyes);

        eyes.getLayoutManager().findViewByPosition(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_xx)).setText("");
        ((EditText) dialog.findViewById(R.id.edit_yy)).setText("2");
        dialog.findViewById(R.id.edit_save).performClick();
        // Saving with the x field empty is refused and the dialog stays showing, even though y
        // holds a valid number.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void savingFromTheQuitDialogWritesThePackageBeforeClosing() throws Exception {
        ExpressMkrActivityForEdit editor = Robolectric.buildActivity(ExpressMkrActivityForEdit.class).setup().visible().get();

        // Back shows an AlertDialog instead of closing. Its positive button starts the same
        // document pick as the export.
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity must not finish yet, because the package has not been written until the
        // pick returns.
        assertFalse(editor.isFinishing());

        File zip = new File(editor.getCacheDir(), "emojiMkr.zip");
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        shadowOf(Looper.getMainLooper()).idle();
        try (ZipFile file = new ZipFile(zip)) {
            assertTrue(file.getEntry("emojiMkr/emoji/face/emoji-face-2.png") != null);
        }
        // Finishing follows the write, so the zip must already hold the face entry when this
        // holds.
        assertTrue(editor.isFinishing());
    }

    /**
     * Gives the list an exact size and layout so its rows are attached and `findViewByPosition`
     * returns them.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
