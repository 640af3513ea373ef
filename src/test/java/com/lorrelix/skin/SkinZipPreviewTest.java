/*
 * Checks, under Robolectric, that the skin dialog screen's open button starts an
 * ACTION_GET_CONTENT picker. Answering that picker with a content URI to a skin zip makes the
 * screen unpack the zip under files/dialog and show a GiftPreviewDialog. The test builds the zip
 * itself from a stub PNG, serves it through the app's FileProvider, delivers the picker result,
 * then drains the main looper before checking the unpacked file and the dialog.
 */
package com.lorrelix.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.lorrelix.gifts.GiftPreviewDialog;
import com.lorrelix.skin.test.SkinDialogTest;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The skin preview screen: a skin zip picked from the documents is unpacked and shown in the preview dialog. */
@RunWith(RobolectricTestRunner.class)
public class SkinZipPreviewTest {

    @Test
    public void aPickedSkinZipIsUnpackedAndPreviewed() throws Exception {
        Activity screen = Robolectric.buildActivity(SkinDialogTest.class).setup().visible().get();
        screen.findViewById(R.id.open_button).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // the zip a document provider hands over (here the app's own FileProvider)
        File zip = new File(screen.getFilesDir(), "skins/pack.zip");
        zip.getParentFile().mkdirs();
        // The stub path is relative to the test's working directory. Every entry gets these same
        // bytes, and only the entry names differ.
        byte[] png = Files.readAllBytes(new File("stubs/server/data/skins/Dark/night/preview.png").toPath());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // All names sit under "pack/", and the check below expects that folder to be kept
            // under dialog/.
            for (String name : new String[]{"pack/bkg.png", "pack/thumb.png", "pack/1.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(png);
                out.closeEntry();
            }
        }
        // FileProvider reads its path configuration from the provider's manifest metadata. It has
        // to be created with GET_META_DATA before getUriForFile can map the zip to a URI.
        Robolectric.buildContentProvider(FileProvider.class).create(screen.getPackageManager().getProviderInfo(
                new ComponentName(screen, FileProvider.class), PackageManager.GET_META_DATA));
        // The authority must match one declared for FileProvider. Otherwise getUriForFile throws
        // IllegalArgumentException instead of returning a URI.
        Uri uri = FileProvider.getUriForFile(screen, "com.lorrelix.softkeyboard.sa.gif", zip);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Any work the result handler posted to the main looper runs here, so the assertions see
        // the unpacked files and the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(screen.getFilesDir(), "dialog/pack/bkg.png").isFile());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GiftPreviewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
