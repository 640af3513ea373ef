package com.lorrelix.fragment.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.StandInServer;
import com.lorrelix.pic.DeleteImageActivity;
import com.lorrelix.pic.ImageSelectAdapter;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/** The custom emoji page (EmojiFragment's page 2 without AI stickers): the maker's pictures, shared on a tap, deleted from a long press. */
@RunWith(RobolectricTestRunner.class)
public class CustomEmojiTest {

    @Test
    public void makerPicturesAreSharedAndDeleted() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CustomEmojiFragment.newInstance("TYPE_EMOJI")).commitNow();
        RecyclerView grid = host.findViewById(R.id.recycler_view);
        // the maker entry, the title, then the pictures unpacked from emoji_maker.zip, newest first
        StandInServer.awaitOnMainLooper(() -> grid.getAdapter().getItemCount() == 4 ? true : null);
        assertEquals(4, grid.getAdapter().getItemCount());
        File picture = new File(ExpressionFileUtil.getRootDir(host), "emoji_maker/emoji_maker_2.png");

        cell(grid, 2).performClick();
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorrelix.softkeyboard.sa.gif", uri.getAuthority());
        try (InputStream in = host.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }

        cell(grid, 2).performLongClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(DeleteImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("DATA_KEY", 0));
        DeleteImageActivity delete = Robolectric.buildActivity(DeleteImageActivity.class, open).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) delete.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup screen = (ViewGroup) content.getChildAt(1); // under the title bar
        RecyclerView pictures = (RecyclerView) screen.getChildAt(0);
        StandInServer.awaitOnMainLooper(() -> pictures.getAdapter().getItemCount() == 2 ? true : null);
        int at = ((ImageSelectAdapter) pictures.getAdapter()).getItems().get(0).getmFile().equals(picture) ? 0 : 1;
        cell(pictures, at).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.getChildAt(1).performClick();

        assertFalse(picture.exists());
        // the page hears of the delete and lists the one picture left
        StandInServer.awaitOnMainLooper(() -> grid.getAdapter().getItemCount() == 3 ? true : null);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    private static View cell(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
