package com.lorrelix.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.StandInServer;
import com.lorrelix.skin.category.SkinCategoryActivity;
import com.lorrelix.skin.detail.SkinCategoryDetailActivity;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.view.InputTestActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** The skin store, as a user reaches it from the skins tab, against the server stand-in's skin data. */
@RunWith(RobolectricTestRunner.class)
public class SkinStoreTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** The stand-in's skins (stubs/server/data/skins) in a folder of the test's own. */
    private File skinData() throws Exception {
        Path from = new File("stubs/server/data/skins").toPath();
        Path to = data.getRoot().toPath().resolve("skins");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()));
            }
        }
        return data.getRoot();
    }

    /** A device with room for downloads (Robolectric's file system reports no free space). */
    @Before
    public void freeSpace() {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 90_000, 90_000);
    }

    private static View row(Activity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return StandInServer.awaitOnMainLooper(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    @Test
    public void aCategoryPageDownloadsAndAppliesTheTappedSkin() throws Exception {
        try (StandInServer server = new StandInServer(skinData())) {
            Activity categories = Robolectric.buildActivity(SkinCategoryActivity.class).setup().visible().get();
            row(categories, 1).performClick(); // "Dark", after "Colorful"
            Intent open = shadowOf(categories).getNextStartedActivity();
            assertEquals(SkinCategoryDetailActivity.class.getName(), open.getComponent().getClassName());
            Activity dark = Robolectric.buildActivity(SkinCategoryDetailActivity.class, open).setup().visible().get();
            row(dark, 0).performClick(); // "night": downloaded, unzipped, applied
            assertNotNull(StandInServer.awaitOnMainLooper(() -> SkinManager.getCurrentSkin()));
            assertEquals("night", SkinManager.getCurrentSkin().getName());
            assertEquals("Night", SkinManager.getCurrentSkin().getTitle());
            assertEquals(InputTestActivity.class.getName(), shadowOf(dark).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
