/*
 * Tests the AI record history and the coin unlock for AI backgrounds against a StandInServer over
 * a temporary copy of the editor/ai sample data. aiResultMade takes the editor through a style
 * choice, a gallery pick, a crop and AiEditActivity until the result can be used. records opens
 * AiRecordActivity and waits for its rows, and pick hands a chosen row back to the editor as an
 * activity result. saveWithCoins then taps save and the unlock dialog's coins button. The helpers
 * come from CustomSkinEditorTest, so changes to the editor's layout or flow there affect both
 * classes.
 */
package com.lorrelix.customskin;

import static com.lorrelix.customskin.CustomSkinEditorTest.idle;
import static com.lorrelix.customskin.CustomSkinEditorTest.layOut;
import static com.lorrelix.customskin.CustomSkinEditorTest.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.StandInServer;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.customskin.ai.AiFragment;
import com.lorrelix.customskin.ai.AiRecordUtil;
import com.lorrelix.customskin.ai.edit.AiEditActivity;
import com.lorrelix.customskin.ai.record.AiRecordActivity;
import com.lorrelix.gifts.GiftPreviewDialog;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.gifts.VipDetailActivity;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.KeyboardSkin;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The AI page's history of made results, and the coins that unlock an AI background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiRecordsAndCoinsTest {

    /**
     * A fresh folder for each test. server() copies the AI sample files into it, and the coins
     * test adds task/ account and price files beside them.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Taps save and, in the unlock dialog that opens, the coins button. */
    private static GiftPreviewDialog saveWithCoins(CustomSkinActivity editor) {
        // The save button is found by its text rather than an id, and the first match is clicked;
        // changing R.string.save or the button's label breaks this lookup.
        ArrayList<View> saveButton = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(saveButton, editor.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        saveButton.get(0).performClick();
        idle();
        // Saving a locked AI result must open a GiftPreviewDialog instead of saving; the cast
        // fails if another kind of dialog is the latest one.
        GiftPreviewDialog dialog = (GiftPreviewDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The idle after the coins click lets the dialog close and lets any screen start or save
        // be posted before the caller checks them.
        dialog.findViewById(R.id.coins_button).performClick();
        idle();
        return dialog;
    }

    private StandInServer server() throws Exception {
        // Only the files directly in the sample editor/ai folder are copied; listFiles does not
        // recurse, and it returns null if that folder is missing.
        File to = new File(data.getRoot(), "editor/ai");
        to.mkdirs();
        for (File file : new File("stubs/server/data/editor/ai").listFiles()) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath());
        }
        return new StandInServer(data.getRoot());
    }

    /** The editor after an AI result was made from a gallery picture in the Sunset style (not used yet). */
    private static CustomSkinActivity aiResultMade() throws Exception {
        // Page 0 of the ViewPager is selected so that AiFragment's view exists before its style
        // list is looked up.
        CustomSkinActivity editor = CustomSkinEditorTest.openEditor();
        ((androidx.viewpager.widget.ViewPager) editor.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle();
        RecyclerView styles = CustomSkinEditorTest.page(editor, AiFragment.class).getView().findViewById(R.id.recycler_view);
        // The styles load from the server in the background. At least four are awaited so that
        // position 2 exists once the list is laid out.
        StandInServer.awaitOnMainLooper(() -> styles.getAdapter().getItemCount() >= 4 ? true : null);
        layOut(styles);
        // Position 2 is the Sunset style, whose "sunset" id and title the checks in the tests
        // expect.
        styles.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        editor.findViewById(R.id.picture_button).performClick();
        // The gallery pick is an implicit intent, so it is matched with a null class, meaning no
        // component.
        Intent pick = startedForResult(editor, null);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(CustomSkinEditorTest.picture(editor))));
        idle();
        // After the crop is confirmed, the editor starts AiEditActivity for a result.
        CustomSkinEditorTest.cropInto(editor);
        Intent make = startedForResult(editor, AiEditActivity.class);
        AiEditActivity ai = Robolectric.buildActivity(AiEditActivity.class, make).setup().visible().get();
        View use = ai.findViewById(R.id.edit_btn);
        // Up to three waits of 10 s each, because the upload, submit and poll can outlast one
        // awaitOnMainLooper timeout. The loop stops as soon as the use button shows.
        for (int i = 0; i < 3 && use.getVisibility() != View.VISIBLE; i++) {
            StandInServer.awaitOnMainLooper(() -> use.getVisibility() == View.VISIBLE ? true : null);
        }
        assertEquals(View.VISIBLE, use.getVisibility());
        return editor;
    }

    /** Opens the history from the AI page and waits for its rows. */
    private static AiRecordActivity records(CustomSkinActivity editor, Intent[] opened) throws Exception {
        editor.findViewById(R.id.record_button).performClick();
        // The history is started for a result; pick later returns that result to the editor under
        // this request intent, through opened[0].
        opened[0] = startedForResult(editor, AiRecordActivity.class);
        AiRecordActivity records = Robolectric.buildActivity(AiRecordActivity.class, opened[0]).setup().visible().get();
        RecyclerView list = records.findViewById(R.id.recycler_view);
        // One record gives exactly 4 rows: its title, the source picture and the two AI pictures.
        StandInServer.awaitOnMainLooper(() -> list.getAdapter().getItemCount() == 4 ? true : null);
        layOut(list);
        return records;
    }

    /** Picks row 2 (the first AI picture) and hands the result back to the editor. */
    private static void pick(CustomSkinActivity editor) throws Exception {
        Intent[] opened = new Intent[1];
        AiRecordActivity records = records(editor, opened);
        ((RecyclerView) records.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Clicking a picture finishes the history; the wait lets its result be set first.
        StandInServer.awaitOnMainLooper(() -> records.isFinishing() ? true : null);
        // Results between built activities are passed by hand: the history's result intent goes to
        // the editor together with the intent that started it.
        shadowOf(editor).receiveResult(opened[0], Activity.RESULT_OK, shadowOf(records).getResultIntent());
        idle();
    }

    @Test
    public void madeResultsAreListedAPickBecomesTheBackgroundAndADeleteRemovesTheRecord() throws Exception {
        try (StandInServer server = server()) {
            // An AI result must exist before the history has anything to show.
            CustomSkinActivity editor = aiResultMade();

            // one record: its title (the style, the time), the picture and the two AI pictures
            Intent[] opened = new Intent[1];
            AiRecordActivity records = records(editor, opened);
            RecyclerView list = records.findViewById(R.id.recycler_view);
            // Row 0 is the record's title row. Its delete control stays hidden until the toolbar
            // icon turns on delete mode.
            View title = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Sunset", ((TextView) title.findViewById(R.id.ai_record_title)).getText().toString());
            assertEquals(View.GONE, title.findViewById(R.id.delete).getVisibility());
            // The history is closed without a pick, so pick below opens a fresh one.
            records.finish();

            pick(editor);
            KeyboardSkin background = CustomSkinEditorTest.keyboardSkin(editor);
            assertTrue(background.isAiSkin());
            assertEquals("sunset", background.styleId);
            // A background picked from the history carries AiRecordActivity.SOURCE_TAG as its
            // name.
            assertEquals(AiRecordActivity.SOURCE_TAG, background.getName());
            // the warm picture: the blue half keeps its blue, with some red
            Bitmap made = background.getOriginBitmap();
            // The test picture's right half is pure blue. Three pixels in from the right edge, the
            // made picture must keep blue above 190 and gain red above 20.
            int blue = made.getPixel(made.getWidth() - 3, made.getHeight() / 2);
            assertTrue(Integer.toHexString(blue), Color.red(blue) > 20 && Color.blue(blue) > 190);

            // the delete icon shows each record's delete; a delete removes the record
            AiRecordActivity again = records(editor, opened);
            // The toolbar icon turns on delete mode, which shows each record's delete control.
            again.findViewById(com.lorrelix.baselibrary.R.id.toolbar_icon).performClick();
            idle();
            RecyclerView rows = again.findViewById(R.id.recycler_view);
            layOut(rows);
            View delete = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            // The record store is checked first, then the list.
            StandInServer.awaitOnMainLooper(() -> AiRecordUtil.getInstance().getRecords().isEmpty() ? true : null);
            assertTrue(AiRecordUtil.getInstance().getRecords().isEmpty());
            // One item remains, but getData is empty, so that item is not a record row.
            StandInServer.awaitOnMainLooper(() -> rows.getAdapter().getItemCount() == 1 ? true : null);
            assertEquals(0, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        }
    }

    @Test
    public void aPickedAiResultStaysLockedAndTooFewCoinsOpenTheCoinsScreen() throws Exception {
        // No account coins are set up in this test, so the coins button cannot pay for the unlock.
        Context context = RuntimeEnvironment.getApplication();
        try (StandInServer server = server()) {
            CustomSkinActivity editor = aiResultMade();
            pick(editor);

            GiftPreviewDialog dialog = saveWithCoins(editor);
            // The dialog closes, VipDetailActivity is started, and the editor stays open.
            assertFalse(dialog.isShowing());
            assertEquals(VipDetailActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
            assertFalse(editor.isFinishing());
            // Saved custom skins carry the new_design name prefix; none may exist, because nothing
            // was unlocked.
            assertEquals(0, SkinManager.getInstalledSkins(context).stream().filter(s -> s.getName().startsWith("new_design")).count());
        }
    }

    @Test
    public void enoughCoinsOnTheAccountUnlockThePickedAiResultAndItIsSaved() throws Exception {
        // Account 100001 is given 45 coins in the server's task/accounts folder.
        File accounts = new File(data.getRoot(), "task/accounts");
        accounts.mkdirs();
        Files.write(new File(accounts, "100001.properties").toPath(), "user_id=100001\ncoins=45\n".getBytes());
        // prices.txt gives the price of 30 that the final check subtracts.
        Files.write(new File(data.getRoot(), "task/prices.txt").toPath(), "4\t*\t30\n".getBytes());
        // The stored user id links the app to the account written above.
        PrefsUtils.putString(BaseApp.mContext, TaskAccountUtil.KEY_USER_ID, "100001");
        try (StandInServer server = server()) {
            // the coins screen brings the account's coins
            Robolectric.buildActivity(VipDetailActivity.class).setup();
            // Opening the coins screen loads the account's coins; the test waits until the capped
            // count reads 45.
            assertNotNull(StandInServer.awaitOnMainLooper(() -> TaskAccountUtil.getInstance().getAccountCoinCapped() == 45 ? true : null));
            CustomSkinActivity editor = aiResultMade();
            pick(editor);

            saveWithCoins(editor);
            // Once the unlock is paid, the save finishes the editor, and the current skin at that
            // moment is the saved one.
            Skin saved = StandInServer.awaitOnMainLooper(() -> editor.isFinishing() ? SkinManager.getCurrentSkin() : null);
            assertTrue(saved.isAiSkin());
            // 45 coins less the 30-coin price leaves 15.
            assertEquals(15, TaskAccountUtil.getInstance().getAccountCoinCapped());
        }
    }
}
