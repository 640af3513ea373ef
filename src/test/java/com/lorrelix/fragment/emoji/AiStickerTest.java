package com.lorrelix.fragment.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.KeyboardHost;
import com.lorrelix.MainActivity;
import com.lorrelix.api.StandInServer;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.customskin.ai.AiSkinConfig;
import com.lorrelix.fragment.emoji.ai.AiEmojiFragment;
import com.lorrelix.fragment.emoji.ai.EmojiCropActivity;
import com.lorrelix.fragment.emoji.edit.AiEmojiEditActivity;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.gifts.VipDetailActivity;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.softkeyboard.view.InputTestActivity;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** AI stickers: a style, a gallery photo cropped, made by the AI server from it, paid in coins and saved into the keyboard's AI album, which the board opens on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiStickerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void stickersMadeOneAfterAnotherAreSavedToTheKeyboardAlbumNewestFirst() throws Exception {
        File ai = data.newFolder("editor", "ai");
        Files.copy(new File("stubs/server/data/editor/ai/emoji_styles.txt").toPath(), new File(ai, "emoji_styles.txt").toPath());
        File accounts = data.newFolder("task", "accounts");
        Files.write(new File(accounts, "100001.properties").toPath(), "user_id=100001\ncoins=50\n".getBytes());
        Files.write(new File(data.getRoot(), "task/prices.txt").toPath(), "5\t*\t10\n".getBytes());
        PrefsUtils.putString(BaseApp.mContext, TaskAccountUtil.KEY_USER_ID, "100001");

        try (StandInServer server = new StandInServer(data.getRoot())) {
            // the coins screen brings the account's coins
            Robolectric.buildActivity(VipDetailActivity.class).setup();
            assertNotNull(StandInServer.awaitOnMainLooper(() -> TaskAccountUtil.getInstance().getAccountCoinCapped() == 50 ? true : null));
            // the keyboard's custom emoji add button opens the tab on the AI sticker page
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("tab", 1).putExtra("emojiType", 2)).setup().visible().get();
            AiEmojiFragment page = EmojiTabPages.page(main, AiEmojiFragment.class);
            RecyclerView styles = page.requireView().findViewById(R.id.recycler_view);
            // the header (the maker) and the two styles
            StandInServer.awaitOnMainLooper(() -> styles.getAdapter().getItemCount() == 3 ? true : null);
            // the keyboard runs, as the system keeps it
            SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);

            File album = new File(AiSkinConfig.getEmojiDir());
            String first = makeAndSave(main, styles, 1);
            assertEquals(2, album.list().length); // its entry picture and the sticker
            assertEquals(40, TaskAccountUtil.getInstance().getAccountCoinCapped());
            // and the typing try-out opens to use it
            assertNotNull(EmojiTabPages.showTryOut());
            // a second sticker, from the other style, is made and saved too
            String second = makeAndSave(main, styles, 2);
            assertEquals(3, album.list().length);
            assertEquals(30, TaskAccountUtil.getInstance().getAccountCoinCapped());

            // in the try-out, the bar's emoji icon opens the board on the maker page at the AI album, newest first
            InputTestActivity tryOut = EmojiTabPages.showTryOut();
            EditText field = KeyboardHost.open(ime, tryOut.findViewById(R.id.input), tryOut.findViewById(R.id.root), new EditorInfo());
            shadowOf(Looper.getMainLooper()).idle();
            ime.getCandidateView().findViewById(R.id.emoji).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ViewGroup pager = ime.getKeyboardContainer().findViewById(R.id.board_emoji_maker).findViewById(R.id.pager);
            pager.computeScroll(); // a frame drawn: the page has turned
            RecyclerView shown = (RecyclerView) pager.getChildAt(pager.getChildAt(0).getGlobalVisibleRect(new Rect()) ? 0 : 1);
            assertEquals(3, shown.getAdapter().getItemCount());
            String[] sent = {second, first};
            for (int i = 0; i < 2; i++) {
                shown.getChildAt(i + 1).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertTrue(field.getText().toString(), field.getText().toString().endsWith("expression/face_emoji/" + sent[i]));
            }
        }
    }

    /** Makes a sticker in the style at the position, from a gallery photo cropped, and saves it for the style's coins; its file's name. */
    private static String makeAndSave(MainActivity main, RecyclerView styles, int position) throws Exception {
        layout(styles);
        styles.getLayoutManager().findViewByPosition(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the photo comes from the gallery
        main.getSupportFragmentManager().findFragmentByTag("PhotoBottomSheet").requireView().findViewById(R.id.gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(main)));

        // cropped to its middle square
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EmojiCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(EmojiCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.confirm).performClick();
        Uri cropped = shadowOf(crop).getResultIntent().getData();
        Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(square.getWidth(), square.getHeight());
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // made by the AI server from the uploaded picture; saved for the style's coins
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AiEmojiEditActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(AiEmojiEditActivity.class, edit).setup().visible().get();
        View save = editor.findViewById(R.id.coin_save);
        RecyclerView results = editor.findViewById(R.id.edit_list);
        StandInServer.awaitOnMainLooper(() -> save.isShown() ? true : null);
        assertEquals("10", ((TextView) editor.findViewById(R.id.coin_price)).getText().toString()); // the style's price
        layout(results);
        StandInServer.awaitOnMainLooper(() -> {
            layout(results);
            View first = results.getLayoutManager().findViewByPosition(1);
            // the AI picture has loaded: its progress is hidden
            return first != null && first.findViewById(R.id.ai_progress).getVisibility() == View.GONE ? true : null;
        });
        results.getLayoutManager().findViewByPosition(1).performClick();
        StandInServer.awaitOnMainLooper(() -> save.isEnabled() ? true : null);
        Thread.sleep(400); // taps closer than a double tap count once
        File album = new File(AiSkinConfig.getEmojiDir());
        List<String> before = Arrays.asList(album.list());
        save.performClick();
        StandInServer.awaitOnMainLooper(() -> album.list().length == before.size() + 1 ? true : null);
        assertTrue(editor.isFinishing());
        return Arrays.stream(album.list()).filter(name -> !before.contains(name)).findFirst().get();
    }

    private static Uri photo(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 60));
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
