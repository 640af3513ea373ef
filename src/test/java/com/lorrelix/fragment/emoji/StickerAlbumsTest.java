/*
 * Exercises the sticker album page of MainActivity's emoji tab against a StandInServer that serves
 * a temporary folder, with native graphics throughout. One test downloads an album and checks that
 * it is recorded both as an expression-board album and on disk, and that the typing try-out opens.
 * The other serves a banner listing, waits for the banner picture to load, compares a pixel with
 * the served icon and taps it. `row` always returns the first row after laying the list out, and
 * `action` reads that row's button text.
 */
package com.lorrelix.fragment.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.lorrelix.MainActivity;
import com.lorrelix.ProgramStart;
import com.lorrelix.api.StandInServer;
import com.lorrelix.pic.detail.AlbumDetailActivity;
import com.lorrelix.pic.expression.ExpressionAlbumManager;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The emoji tab's sticker albums: listed from the server, downloaded into the keyboard's expression board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerAlbumsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void aDownloadedAlbumJoinsTheExpressionBoardsAlbums() throws Exception {
        File cats = data.newFolder("albums", "cats");
        // The served album's info gives its name, version and title. The row shows "Download"
        // because the album is not yet present locally.
        Files.write(new File(cats, "info.json").toPath(), "{\"name\":\"cats\",\"version\":\"1\",\"title\":\"Cats\"}".getBytes());
        Files.write(new File(cats, "cat_1.png").toPath(), new byte[]{1, 2, 3});

        try (StandInServer server = new StandInServer(data.getRoot())) {
            Robolectric.setupContentProvider(OkDownloadProvider.class);
            // the keyboard's sticker add button opens the emoji tab on its sticker page
            MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("tab", 1).putExtra("emojiType", 1)).setup().get();
            ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
            NormalEmojiFragmentKt page = EmojiTabPages.page(activity, NormalEmojiFragmentKt.class);
            RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
            // Waiting on the button text also waits for the listing to arrive. While the row is
            // not laid out, `action` gives null and the wait goes on.
            StandInServer.awaitOnMainLooper(() -> "Download".equals(action(list)) ? true : null);

            // A tap on the row itself opens the detail page, while a tap on its action button
            // starts the download instead.
            row(list).performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(AlbumDetailActivity.class.getName(), detail.getComponent().getClassName());

            row(list).findViewById(R.id.emoji_album_action).performClick();
            StandInServer.awaitOnMainLooper(() -> "Downloaded".equals(action(list)) ? true : null);
            List<GifAlbum> board = ExpressionAlbumManager.getInstance(activity).getDistinctDbAlbums(activity, false);
            // The new album is expected to be appended last in the board's album list.
            assertEquals("cats", board.get(board.size() - 1).getName());
            assertTrue(ExpressionAlbumManager.getInstance(activity).getDiskAlbums(activity, false).stream()
                    .anyMatch(album -> "cats".equals(album.getName())));
            // and the typing try-out opens to use it
            assertNotNull(EmojiTabPages.showTryOut());
        }
    }

    @Test
    public void theBannerShowsItsAlbumsPictureAndATapOpensItsDetailPage() throws Exception {
        File cats = data.newFolder("albums", "cats");
        Files.write(new File(cats, "info.json").toPath(), "{\"title\":\"Cats\"}".getBytes());
        File icon = new File(cats, "icon.png");
        Files.copy(new File("stubs/server/data/albums/cats/icon.png").toPath(), icon.toPath());
        // One album name per line. Listing cats makes the banner show that album's icon.
        Files.write(new File(data.getRoot(), "albums/banners.txt").toPath(), "cats\n".getBytes());

        try (StandInServer server = new StandInServer(data.getRoot())) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("tab", 1).putExtra("emojiType", 1)).setup().visible().get();
            ViewPager banner = activity.findViewById(R.id.auto_viewpager);
            // The wait returns the banner's first page once its image holds a decoded bitmap, not
            // a placeholder.
            View page = StandInServer.awaitOnMainLooper(() -> banner.getChildCount() > 0
                    && ((ImageView) banner.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable ? banner.getChildAt(0) : null);
            ProgramStart.save(banner, "emoji_sticker_banner");
            Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.image)).getDrawable()).getBitmap();
            // The shown bitmap may be scaled, so one pixel of the source icon is compared with the
            // centre of the shown bitmap, not the whole image.
            assertEquals(BitmapFactory.decodeFile(icon.getPath()).getPixel(2, 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

            page.performClick();
            assertEquals(AlbumDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * An exact 1080×1920 measure and layout attaches the rows. The result is null if row 0 is not
     * laid out yet.
     */
    private static View row(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(0);
    }

    /**
     * Returns null rather than throwing when there is no row, so it can be polled until the
     * listing arrives.
     */
    private static String action(RecyclerView list) {
        View row = row(list);
        return row == null ? null : ((TextView) row.findViewById(R.id.emoji_album_action)).getText().toString();
    }
}
