/*
 * Exercises the custom emoji page, hosted in a bare FragmentActivity, from the user's side. The
 * first test taps a maker picture and reads the shared bytes back through the content resolver,
 * then long-presses it, deletes it in DeleteImageActivity and waits for the page to list one fewer
 * cell. The second test opens the maker from the page's first cell, builds an emoji from two
 * parts, saves it and checks that the new picture is shared with the expected pixels. Both tests
 * locate cells through `cell`, which lays the list out before looking a position up.
 */
package com.lorrelix.fragment.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.ProgramStart;
import com.lorrelix.api.StandInServer;
import com.lorrelix.expressmaker.ExpressMkrActivity;
import com.lorrelix.pic.DeleteImageActivity;
import com.lorrelix.pic.ImageSelectAdapter;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/** The custom emoji page (EmojiFragment's page 2 without AI stickers): the maker's pictures, shared on a tap, deleted from a long press; an emoji made in the maker joins them. */
@RunWith(RobolectricTestRunner.class)
public class CustomEmojiTest {

    @Test
    public void makerPicturesAreSharedAndDeleted() throws Exception {
        // `commitNow` adds the fragment synchronously, so its view exists before `findViewById` is
        // called on the next lines.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CustomEmojiFragment.newInstance("TYPE_EMOJI")).commitNow();
        RecyclerView grid = host.findViewById(R.id.recycler_view);
        // the maker entry, the title, then the pictures unpacked from emoji_maker.zip, newest first
        StandInServer.awaitOnMainLooper(() -> grid.getAdapter().getItemCount() == 4 ? true : null);
        // The wait can end without the condition holding, so the count is asserted again here to
        // fail plainly.
        assertEquals(4, grid.getAdapter().getItemCount());
        // Position 2 is the first picture, after the maker entry at 0 and the title at 1, so with
        // newest first it is this file.
        File picture = new File(ExpressionFileUtil.getRootDir(host), "emoji_maker/emoji_maker_2.png");

        cell(grid, 2).performClick();
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorrelix.softkeyboard.sa.gif", uri.getAuthority());
        // Reading the stream URI back through the content resolver and comparing it byte for byte
        // checks that the provider serves this exact file, not just a URI with the right
        // authority.
        try (InputStream in = host.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }

        cell(grid, 2).performLongClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(DeleteImageActivity.class.getName(), open.getComponent().getClassName());
        // The default of 0 makes a missing extra fail, because the expected position is 2.
        assertEquals(2, open.getIntExtra("DATA_KEY", 0));
        DeleteImageActivity delete = Robolectric.buildActivity(DeleteImageActivity.class, open).setup().get();
        // The delete screen is reached by child order: the content root's first child, that view's
        // second child, then the list as its first child. A change to that layout's order breaks
        // these casts.
        ViewGroup content = (ViewGroup) ((ViewGroup) delete.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup screen = (ViewGroup) content.getChildAt(1); // under the title bar
        RecyclerView pictures = (RecyclerView) screen.getChildAt(0);
        StandInServer.awaitOnMainLooper(() -> pictures.getAdapter().getItemCount() == 2 ? true : null);
        // The delete screen's order is not assumed; index 0 is chosen only if its file is the one
        // shared above, otherwise index 1.
        int at = ((ImageSelectAdapter) pictures.getAdapter()).getItems().get(0).getmFile().equals(picture) ? 0 : 1;
        cell(pictures, at).performClick();
        // Idling for a second lets delayed work from the selection run before the screen's second
        // child is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.getChildAt(1).performClick();

        assertFalse(picture.exists());
        // the page hears of the delete and lists the one picture left
        StandInServer.awaitOnMainLooper(() -> grid.getAdapter().getItemCount() == 3 ? true : null);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEmojiMadeAndSavedIsListed() throws Exception {
        // Native graphics mode makes the saved emoji a real bitmap, so the pixel checks at the end
        // mean something.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CustomEmojiFragment.newInstance("TYPE_EMOJI")).commitNow();
        RecyclerView grid = host.findViewById(R.id.recycler_view);
        StandInServer.awaitOnMainLooper(() -> grid.getAdapter().getItemCount() == 4 ? true : null);
        cell(grid, 0).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ExpressMkrActivity.class.getName(), open.getComponent().getClassName());
        // `visible()` attaches the window, so the pager and tab views are laid out and take
        // clicks.
        ExpressMkrActivity maker = Robolectric.buildActivity(ExpressMkrActivity.class, open).setup().visible().get();

        // the tabs eyes, face, mouth: the blue eyes, then the green face
        ViewPager pages = maker.findViewById(R.id.express_page);
        ((ViewGroup) pages.getChildAt(0)).getChildAt(1).performClick();
        ((ViewGroup) maker.findViewById(R.id.express_tab)).getChildAt(1).performClick();
        // Idling lets the pager settle on the newly chosen tab before its page is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) pages.getChildAt(1)).getChildAt(1).performClick();
        ProgramStart.save(maker.getWindow().getDecorView().getRootView(), "emoji_maker");
        maker.findViewById(R.id.toolbar_text_menu).performClick();

        // listed first among the pictures; shared, it is the green face with blue eyes and the red mouth
        StandInServer.awaitOnMainLooper(() -> grid.getAdapter().getItemCount() == 5 ? true : null);
        // Five cells now, and position 2 is still the first picture, so the newly saved emoji is
        // the one shared here.
        cell(grid, 2).performClick();
        Uri uri = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap emoji;
        try (InputStream in = host.getContentResolver().openInputStream(uri)) {
            emoji = BitmapFactory.decodeStream(in);
        }
        // Three fixed points of the decoded bitmap are sampled, each expected to carry a different
        // part's colour, so a missing layer or a wrong choice changes at least one of them.
        assertEquals(0xFF66BB6A, emoji.getPixel(24, 26));
        assertEquals(0xFF1E88E5, emoji.getPixel(24, 16));
        assertEquals(0xFFE53935, emoji.getPixel(24, 35));
    }

    /**
     * An exact 1080×1920 measure and layout makes the layout manager attach child views. Without
     * it `findViewByPosition` returns null and the click throws.
     */
    private static View cell(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
