/*
 * Works on SkinManager's static state and the folders under FileUtils.getSkinDir, without the
 * keyboard service. @Before resets the state and installs "blue" with its info, two backgrounds,
 * express colours and one key icon. Each test then switches skins, rewrites or moves those files,
 * or calls restartProcess, and checks what SkinManager reports or reloads from prefs and files.
 */
package com.lorrelix.softkeyboard.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SwitchSkinTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        SkinFolders.restartProcess();
        SkinFolders.install(context, "blue", "info.json", "bkg_keyboard.png", "bkg_panel.png", "express.json",
                "ic_key_backspace.png");
    }

    /** The keyboard redrawing with it, also after a restart: KeyboardSkinTest. Here: what else a folder brings. */
    @Test
    public void aSkinFolderBringsItsKeyIconsExpressColoursAndPanelBackground() throws Exception {
        SkinManager.setCurrentSkin(context, "blue");
        assertEquals("Blue Night", SkinManager.getCurrentSkin().getReportName());
        assertFalse(SkinManager.useDefaultIcons);
        // The key info entry under "-5" names the icon file the folder brought.
        assertEquals("ic_key_backspace.png", SkinManager.getKeyInfoMap().get("-5").getForeIconName());
        // Express colours now come from blue's express.json, not the default grey.
        assertEquals(0xFF1E3A8A, SkinManager.getExpressSkin().parse(SkinManager.getExpressSkin().midBkg));
        FrameLayout panel = new FrameLayout(context);
        SkinManager.applyBackground(panel, false);
        assertTrue(panel.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void theSkinScreensChoiceOfTheDefaultSkinIsKeptAsDefault() throws Exception {
        SkinManager.setCurrentSkin(context, "blue");
        // as the skin home applies the default skin: setSkin(null), then the name in prefs
        SkinManager.setSkin(context, null);
        PrefsUtils.putString(context, "current_skin_name", "default");
        assertNull(SkinManager.getCurrentSkin());
        assertTrue(SkinManager.useDefaultIcons);
        // The name "default" gives back the shared defaultSkin object, not a folder load.
        assertSame(SkinManager.defaultSkin, SkinManager.loadSkin(context, "default"));

        SkinFolders.restartProcess();
        assertNull(SkinManager.getCurrentSkin());
        // After the restart nothing is restored, and the key text colour is the default skin's.
        assertEquals(0xFF222222, SkinManager.getColor("color_key_text", 0));
    }

    @Test
    public void aPictureSkinChosenByNameDrawsItsFolderAfterARestart() throws Exception {
        // the skin list copies the bundled picture into the folder of the picture skin
        File pic1 = new File(FileUtils.getSkinDir(context), "pic1");
        pic1.mkdirs();
        // Moves blue's background into pic1, the folder the picture skin draws from.
        new File(FileUtils.getSkinDir(context) + "blue", "bkg_keyboard.png").renameTo(new File(pic1, "bkg_keyboard.png"));
        SkinManager.setSkin(context, SkinManager.picSkin1);
        // The picture skin object and its name are stored separately, and only the name in prefs
        // is read after the restart.
        PrefsUtils.putString(context, "current_skin_name", "pic1");

        SkinFolders.restartProcess();
        assertSame(SkinManager.picSkin1, SkinManager.getCurrentSkin());
        assertTrue(SkinManager.hasSkinIcon(context, "bkg_keyboard.png"));
        // The picture skin has no key text colour, so the fallback passed in is returned.
        assertEquals(0xFF123456, SkinManager.getColor("color_key_text", 0xFF123456));
    }

    @Test
    public void aBrokenOrMissingSkinFolderFallsBackToTheDefaultSkin() throws Exception {
        // Overwrites blue's info.json with text that cannot be parsed as JSON.
        try (FileWriter writer = new FileWriter(new File(FileUtils.getSkinDir(context) + "blue", "info.json"))) {
            writer.write("{ not json");
        }
        PrefsUtils.putString(context, "current_skin_name", "blue");
        // Even with "blue" in prefs, no current skin results from the broken folder.
        assertNull(SkinManager.getCurrentSkin());
        assertFalse(SkinManager.isSkinValid(context, SkinManager.loadSkin(context, "blue")));
        assertEquals(0xFF222222, SkinManager.getColor("color_key_text", 0));

        // A name with no folder leaves no current skin and resets the saved name to "default".
        SkinManager.setCurrentSkin(context, "gone");
        assertNull(SkinManager.getCurrentSkin());
        assertEquals("default", PrefsUtils.getString(context, "current_skin_name", null));
    }

    @Test
    public void aZipThatHeldItsSkinInAFolderIsFlattenedOnInstall() throws Exception {
        File root = new File(FileUtils.getSkinDir(context), "nested");
        // Imitates a zip whose skin sat in a folder of the same name: nested/nested/info.json.
        File inner = new File(root, "nested");
        inner.mkdirs();
        new File(FileUtils.getSkinDir(context) + "blue", "info.json").renameTo(new File(inner, "info.json"));
        // Moves the inner folder's files up into the root, the form a skin folder needs.
        SkinManager.processSkinDir(root.getPath());
        assertTrue(new File(root, "info.json").isFile());
        assertEquals("nested", SkinManager.loadSkin(context, "nested").getName());
        // Only "nested" counts, because blue gave up its info.json in this test.
        assertEquals(1, SkinManager.getInstalledSkins(context).size());
    }
}
