/*
 * Checks the emoji style list on MainActivity's emoji tab against a StandInServer that serves a
 * temporary data folder. The test serves a style named "round" at version 1, downloads it and
 * checks that it becomes the current style and that the typeface changes. It then raises the
 * served version, recreates the page's view and updates. `action` lays the list out and reads a
 * row's button text, and `click` relies on that layout having been done first.
 */
package com.lorrelix.fragment.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.view.emojicon.EmojiManager;
import android.view.emojicon.TypefaceProvider;
import android.widget.TextView;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.lorrelix.MainActivity;
import com.lorrelix.api.StandInServer;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** The emoji tab's emoji styles: listed from the server, downloaded, put in use on the keyboard, updated. */
@RunWith(RobolectricTestRunner.class)
public class EmojiStylesTest {

    /**
     * The server's data root. Each test writes the files it serves here, and JUnit deletes them
     * afterwards.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void aDownloadedStyleIsDrawnByTheEmojiBoardAndItsUpdateIsFetched() throws Exception {
        File round = data.newFolder("emoji", "round");
        // The real font file is copied, so the downloaded style yields a typeface different from
        // the built-in one.
        Files.copy(new File("stubs/server/data/emoji/round/emoji.ttf").toPath(), new File(round, "emoji.ttf").toPath());
        File info = new File(round, "info.json");
        Files.write(info.toPath(), "{\"title\":\"Round\",\"version\":1}".getBytes());

        try (StandInServer server = new StandInServer(data.getRoot())) {
            // The download library needs its content provider set up before any download starts.
            Robolectric.setupContentProvider(OkDownloadProvider.class);
            // the keyboard's emoji add button opens the emoji tab on its emoji page
            MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("tab", 1).putExtra("emojiType", 0)).setup().get();
            // the device's storage has room for the download
            ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
            EmojiChooseFragment page = EmojiTabPages.page(activity, EmojiChooseFragment.class);
            RecyclerView list = page.requireView().findViewById(R.id.emoji_style_list);
            // Two rows: the built-in style at row 0 and the served "round" style at row 1.
            StandInServer.awaitOnMainLooper(() -> list.getAdapter().getItemCount() == 2 ? true : null);
            assertEquals("Download", action(list, 1));

            // The built-in typeface is captured before the download, so the later
            // `assertNotEquals` shows the download changed it.
            Typeface builtin = TypefaceProvider.get(activity);
            click(list, 1);
            StandInServer.awaitOnMainLooper(() -> "In use".equals(action(list, 1)) ? true : null);
            assertEquals("round", EmojiManager.getCurrentStyle(activity));
            assertTrue(new File(activity.getFilesDir(), "emoji/round/emoji.ttf").isFile());
            assertNotEquals(builtin, TypefaceProvider.get(activity));
            // Once round is in use, the built-in row switches from "In use" to "Use".
            assertEquals("Use", action(list, 0));

            // Raising the served version makes the next listing offer an update.
            Files.write(info.toPath(), "{\"title\":\"Round\",\"version\":2}".getBytes());
            // Detaching and reattaching recreates the page's view, so the list is reloaded and
            // must be looked up again.
            page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
            page.getParentFragmentManager().beginTransaction().attach(page).commitNow();
            RecyclerView again = page.requireView().findViewById(R.id.emoji_style_list);
            StandInServer.awaitOnMainLooper(() -> "Update".equals(action(again, 1)) ? true : null);
            click(again, 1);
            StandInServer.awaitOnMainLooper(() -> "In use".equals(action(again, 1)) ? true : null);
            // The local info.json now carries version 2, so the update replaced the downloaded
            // files.
            assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "emoji/round/info.json").toPath())).contains("\"version\":2"));
        }
    }

    /**
     * Returns null when the row is not laid out. The `equals` checks in the waits then stay false
     * and the wait keeps polling.
     */
    private static String action(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View child = list.getLayoutManager().findViewByPosition(row);
        return child == null ? null : ((TextView) child.findViewById(R.id.emoji_style_action)).getText().toString();
    }

    /**
     * No layout is done here, so the row must already be attached, as an `action` call on the same
     * list just before makes it.
     */
    private static void click(RecyclerView list, int row) {
        list.getLayoutManager().findViewByPosition(row).performClick();
    }
}
