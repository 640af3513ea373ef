/*
 * Drives the SoftKeyboard service on a plain host activity through its expression board. It covers
 * GIF categories and GIFs served by a StandInServer over a temporary folder, the recents and
 * search tabs, and the emoji-maker, image-editor and AI sticker pages. Each pick is checked
 * through the host field's text, which ends up holding the picked file's path. The helpers share
 * ime and host, which openExpressionBoard or the test sets. Most steps idle the main looper for a
 * second so posted and delayed UI work runs before the next lookup.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.KeyboardHost;
import com.lorrelix.ProgramStart;
import com.lorrelix.api.StandInServer;
import com.lorrelix.customskin.ai.AiSkinConfig;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.pic.expression.ExpressionGridView;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The expression board of the running keyboard: the GIF board (the server's categories, their GIFs,
 * search and recents) and the emoji-maker (with the AI stickers) and image-editor tabs.
 */
// The native engine loads into one sandbox per JVM: every test that starts it runs in the same one.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifBoardTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Set in each test and read by tap, tabs and grid, which all assume the keyboard is already
     * open.
     */
    private SoftKeyboard ime;
    private Activity host;

    /**
     * Runs the main-looper tasks due within the next second, so short delays in the board's UI
     * also pass.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The keyboard opened on a field, with its expression board shown from the candidate bar. */
    private EditText openExpressionBoard() {
        // Opens the keyboard on a new field in a visible host, then shows the board from the
        // candidate bar's emoji button; each step idles so the next view exists before it is
        // looked up.
        ime = Robolectric.setupService(SoftKeyboard.class);
        host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        EditText field = KeyboardHost.open(ime, host, new EditorInfo());
        idle();
        ime.getCandidateView().findViewById(R.id.emoji).performClick();
        idle();
        return field;
    }

    private void tap(int code) {
        KeyboardView view = ime.getKeyboardView();
        KeyboardProvider.Key key = view.getKeyboard().findKey(code);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Touches the key's centre: for example a key at x 0 that is 100 wide is hit at 50.
            // Down and up are sent as separate events, with the looper run after each so the press
            // and the release are both handled.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ViewGroup tabs() {
        ViewGroup board = ime.getKeyboardContainer().findViewById(R.id.gif_board_root);
        assertNotNull("no GIF board", board);
        // The board's first child is a HorizontalScrollView whose single content view holds the
        // tabs in order.
        return (ViewGroup) ((HorizontalScrollView) board.getChildAt(0)).getChildAt(0);
    }

    /** The grid of the board or search shown, once it holds GIFs. */
    private RecyclerView grid(int root) throws InterruptedException {
        return grid(root, RecyclerView.class);
    }

    private RecyclerView grid(int root, Class<? extends RecyclerView> type) throws InterruptedException {
        // Polls until a view with the id is in the keyboard container and holds a matching
        // RecyclerView with items, then idles once more so its rows are laid out for getChildAt.
        RecyclerView grid = StandInServer.awaitOnMainLooper(() -> {
            View shown = ime.getKeyboardContainer().findViewById(root);
            return shown == null ? null : find(shown, type);
        });
        idle();
        return grid;
    }

    private static RecyclerView find(View view, Class<? extends RecyclerView> type) {
        // A RecyclerView of the type ends the search here whether or not it has items: one with an
        // empty or missing adapter gives null, and its children are not searched.
        if (type.isInstance(view)) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter != null && adapter.getItemCount() > 0 ? (RecyclerView) view : null;
        }
        if (view instanceof ViewGroup) {
            // Children are searched depth first in order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void categoryGifIsSentAndShowsInRecentsAndSearchFindsIt() throws Exception {
        File happy = data.newFolder("gifs", "Happy");
        // Two categories, Happy with smile.gif and Love with heart.gif, are copied from the stubs
        // folder into the gifs folder under the temporary root.
        Files.copy(new File("stubs/server/data/gifs/Happy/smile.gif").toPath(), new File(happy, "smile.gif").toPath());
        Files.copy(new File("stubs/server/data/gifs/Love/heart.gif").toPath(), new File(data.newFolder("gifs", "Love"), "heart.gif").toPath());
        PrefsUtils.putBoolean("QFT9_GUIDE", true);
        try (StandInServer server = new StandInServer(data.getRoot())) {
            ime = Robolectric.setupService(SoftKeyboard.class);
            host = Robolectric.buildActivity(Activity.class).setup().visible().get();
            EditText field = KeyboardHost.open(ime, host, new EditorInfo());
            // the keyboard fetches the GIF categories as its window shows
            File cached = new File(ime.getCacheDir(), "gifType");
            // The categories are cached in the gifType file, so waiting for that file waits for
            // the fetch to finish.
            assertTrue(StandInServer.awaitOnMainLooper(() -> cached.exists() ? true : null));
            idle();

            ime.getCandidateView().findViewById(R.id.gif).performClick();
            idle();
            ViewGroup tabs = tabs();
            // As the later steps use them, tab 0 is the recents, tabs 1 and 2 are Happy then Love,
            // and tab 3 opens the search.
            assertEquals("Happy", ((TextView) tabs.getChildAt(1)).getText().toString());
            assertEquals("Love", ((TextView) tabs.getChildAt(2)).getText().toString());
            tabs.getChildAt(1).performClick();
            RecyclerView gifs = grid(R.id.gif_board_root);
            // Happy holds only smile.gif.
            assertEquals(1, gifs.getAdapter().getItemCount());
            ProgramStart.save(host.getWindow().getDecorView().getRootView(), "panel_gif_board");
            gifs.getChildAt(0).performClick();
            idle();
            // the field takes no GIF content, so the picked GIF's file is typed as its path
            assertTrue(field.getText().toString(), field.getText().toString().endsWith("expression/gif_recent/smile.gif"));

            // After one GIF has been sent, the first tab lists exactly that one.
            tabs().getChildAt(0).performClick();
            assertEquals(1, grid(R.id.gif_board_root).getAdapter().getItemCount());

            // the search takes the strip over the candidate bar, the board gone and the keys in view
            tabs().getChildAt(3).performClick();
            idle();
            // The search replaces the board, so the board's root is gone from the container.
            assertNull(ime.getKeyboardContainer().findViewById(R.id.gif_board_root));
            tap(KeyboardProvider.KEYCODE_LANGUAGE);
            for (char c : "heart".toCharArray()) {
                // Each char is tapped as its key code, so heart is typed through the keyboard into
                // the search.
                tap(c);
            }
            RecyclerView found = grid(R.id.search_root);
            ProgramStart.save(host.getWindow().getDecorView().getRootView(), "panel_gif_search");
            // Only heart.gif matches the query.
            assertEquals(1, found.getAdapter().getItemCount());
            int[] search = new int[2];
            int[] keys = new int[2];
            found.getLocationInWindow(search);
            ime.getKeyboardView().getLocationInWindow(keys);
            // The keys stay shown, and the result list's bottom edge, its top y plus its height,
            // lies at or above the keyboard's top y.
            assertTrue(ime.getKeyboardView().isShown() && search[1] + found.getHeight() <= keys[1]);
            found.getChildAt(0).performClick();
            idle();
            assertTrue(field.getText().toString(), field.getText().toString().endsWith("expression/gif_recent/heart.gif"));
        }
    }

    @Test
    public void makerAndImageEditorTabsSendTheirPictures() throws Exception {
        EditText field = openExpressionBoard();
        // Path fragments that the sent text must contain for the maker and the image editor,
        // paired by index with each tab button and its board in tabs.
        String[] expected = {"expression/emoji_maker/emoji_maker_", "expression/gif_imageEditor/gif_imageEditor_"};
        int[][] tabs = {{R.id.to_maker, R.id.board_emoji_maker}, {R.id.to_imageEditor, R.id.board_image_editor}};
        for (int i = 0; i < tabs.length; i++) {
            View tab = ime.getKeyboardContainer().findViewById(tabs[i][0]);
            assertNotNull("no tab", tab);
            tab.performClick();
            // Each board is expected to show two pictures in an ExpressionGridView.
            RecyclerView pictures = grid(tabs[i][1], ExpressionGridView.class);
            assertEquals(2, pictures.getAdapter().getItemCount());
            // The field is emptied before each pick so the check sees only this pick's path.
            field.setText("");
            idle();
            ProgramStart.save(host.getWindow().getDecorView().getRootView(), i == 0 ? "panel_emoji_maker" : "panel_image_editor");
            pictures.getChildAt(0).performClick();
            idle();
            assertTrue(field.getText().toString(), field.getText().toString().contains(expected[i]));
        }
    }

    @Test
    public void aSavedAiStickerIsListedInTheMakerTabsAiAlbumAndSent() throws Exception {
        // one sticker saved as the AI sticker screen saves it, before the maker tab was ever opened
        String sticker = AiSkinConfig.TAG + "_" + System.currentTimeMillis() + ".png";
        // The sticker is named with the AiSkinConfig.TAG prefix and the current time and is copied
        // into getEmojiDir() before the board is first opened.
        Files.copy(new File("stubs/server/data/albums/cats/cat_1.png").toPath(), new File(AiSkinConfig.getEmojiDir(), sticker).toPath());
        EditText field = openExpressionBoard();
        ime.getKeyboardContainer().findViewById(R.id.to_maker).performClick();
        View board = ime.getKeyboardContainer().findViewById(R.id.board_emoji_maker);
        RecyclerView albums = board.findViewById(R.id.recyclerView);
        // Waits for the second album row to exist, then clicks its cancel view.
        StandInServer.awaitOnMainLooper(() -> albums.getChildAt(1)).findViewById(R.id.cancel).performClick(); // the AI album's icon
        idle();
        ViewGroup pager = board.findViewById(R.id.pager);
        pager.computeScroll(); // a frame drawn: the page has turned
        // Of the pager's first two children, the one on screen is taken: child 0 if its visible
        // rect is non-empty, otherwise child 1.
        RecyclerView shown = (RecyclerView) pager.getChildAt(pager.getChildAt(0).getGlobalVisibleRect(new android.graphics.Rect()) ? 0 : 1);
        ProgramStart.save(host.getWindow().getDecorView().getRootView(), "panel_ai_stickers");
        assertEquals(2, shown.getAdapter().getItemCount()); // its entry picture and the sticker
        // Both items are clicked in turn, and the field must then contain the sticker's face_emoji
        // path.
        for (int i = 0; i < 2; i++) {
            shown.getChildAt(i).performClick();
            idle();
        }
        assertTrue(field.getText().toString(), field.getText().toString().contains("expression/face_emoji/" + sticker));
    }
}
