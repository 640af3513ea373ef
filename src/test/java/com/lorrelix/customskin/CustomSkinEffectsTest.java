/*
 * Checks, under Robolectric with native graphics, that an effect picked on the custom skin
 * editor's effects page is saved with the skin and survives a re-edit. The @Before step sets the
 * device memory before any test code runs. The test opens the editor against a StandInServer fed
 * from the temporary folder and turns to the effects page. It picks the server's effect, waits for
 * its layer over the preview and toggles the particle switch. It then saves, checks the skin
 * folder and info through assertHoldsTheEffect, reopens the stored skin for re-editing and saves
 * again.
 */
package com.lorrelix.customskin;

import static com.lorrelix.customskin.CustomSkinEditorTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.api.StandInServer;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.customskin.effect.EffectFragment;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.CustomSkin;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/** The editor's effects page, on a device the program rates 2014 or newer (it has 4 GB of RAM). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomSkinEffectsTest {

    /**
     * Fresh folder per test; serverData fills it with the "effects" data the server answers from.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Before anything reads YearClass (ChannelInfo.year reads it once): 4 GB rate as 2015. */
    @Before
    public void modernDevice() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4,294,967,296 bytes; the long shift avoids int overflow, which 4 << 30 would
        // hit.
        memory.totalMem = 4L << 30;
        Context context = RuntimeEnvironment.getApplication();
        // The shadowed ActivityManager hands this MemoryInfo to later memory queries.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /**
     * Clicks the first view whose text is the save string, then waits until the editor is
     * finishing and returns the current skin, so the result is the skin the save has just applied.
     */
    private static Skin save(CustomSkinActivity editor) throws Exception {
        ArrayList<View> saveButton = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(saveButton, editor.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        saveButton.get(0).performClick();
        return StandInServer.awaitOnMainLooper(() -> editor.isFinishing() ? SkinManager.getCurrentSkin() : null);
    }

    /** The saved skin's folder holds the effect, and its info the effect's key animator. */
    private static void assertHoldsTheEffect(Skin saved) {
        // The effect's image must sit as a plain file under the skin's own folder in the skin
        // directory.
        assertTrue(new File(FileUtils.getSkinDir(RuntimeEnvironment.getApplication()), saved.getName() + "/effect/effect.png").isFile());
        // A delta of 0 demands exactly 1.2.
        assertEquals(1.2f, JsonUtil.getInstance().fromJson(saved.getInfo(), CustomSkin.class).getKeyAnimator().scale, 0f);
    }

    @Test
    public void effectPickedOnTheEffectsPageIsSavedWithTheSkinAndKeptWhenItIsReEdited() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // try-with-resources closes the server once the test ends, pass or fail.
        try (StandInServer server = new StandInServer(CustomSkinEditorTest.serverData(data, "effects"))) {
            CustomSkinActivity editor = CustomSkinEditorTest.openEditor();
            ViewPager pager = editor.findViewById(R.id.viewpager);
            // Six pages; index 4, the fifth, is the effects page.
            assertEquals(6, pager.getAdapter().getCount());
            pager.setCurrentItem(4);
            idle();
            // the header (particle switch), "none", the server's sparkle, the footer
            View page = CustomSkinEditorTest.page(editor, EffectFragment.class).getView();
            RecyclerView effects = page.findViewById(R.id.recycler_view);
            // With at least four items shown, adapter position 2 is the server's sparkle.
            StandInServer.awaitOnMainLooper(() -> effects.getAdapter().getItemCount() >= 4 ? true : null);
            // Without a layout pass the view holder at position 2 would be null.
            CustomSkinEditorTest.layOut(effects);
            effects.findViewHolderForAdapterPosition(2).itemView.performClick();

            // downloaded and unzipped, then laid over the preview
            FrameLayout preview = editor.findViewById(R.id.skin_preview_view);
            // Child 0 is the preview itself; a second child appears only once the effect is
            // downloaded and unzipped.
            View layer = StandInServer.awaitOnMainLooper(() -> preview.getChildCount() > 1 ? preview.getChildAt(1) : null);
            idle();
            CustomSkinEditorTest.save(editor.getWindow().getDecorView().getRootView(), "custom_skin_effect");
            SwitchCompat particles = page.findViewById(R.id.show_particle);
            // The switch starts checked while the layer is still hidden, and one click shows the
            // layer.
            assertTrue(particles.isChecked());
            assertEquals(View.GONE, layer.getVisibility());
            particles.performClick();
            idle();
            assertEquals(View.VISIBLE, layer.getVisibility());

            Skin saved = save(editor);
            assertHoldsTheEffect(saved);

            // re-edited and saved again: the new skin keeps the effect
            Skin stored = SkinManager.getInstalledSkins(context).stream().filter(s -> s.getName().equals(saved.getName())).findFirst().get();
            Intent reedit = new Intent(context, CustomSkinActivity.class).putExtra(CustomSkinActivity.EXTRA_SKIN_REEDIT, stored);
            CustomSkinActivity again = Robolectric.buildActivity(CustomSkinActivity.class, reedit).setup().visible().get();
            idle();
            Skin edited = save(again);
            // Saving a re-edit makes a skin under a new name, not an overwrite.
            assertTrue(!edited.getName().equals(saved.getName()));
            assertHoldsTheEffect(edited);
        }
    }
}
