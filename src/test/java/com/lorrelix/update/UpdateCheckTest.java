/*
 * Robolectric test that the keyboard opens the update screen when a version code one above the
 * build is laid out for StandInServer. It writes that version's properties and APK, starts the
 * keyboard service and hides its window, then idles the main looper for a minute. It then checks
 * that the started intent targets LorrelixUpdateActivity, checks the screen's name, size, change
 * log and link, and checks that the download button starts an activity with that link.
 */
package com.lorrelix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorrelix.api.StandInServer;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.softkeyboard.sa.BuildConfig;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateCheckTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void newerVersionOnTheServerOpensTheUpdateScreen() throws Exception {
        // One above the build's code, so it is always newer; with code 57 the files are 57 + 1 =
        // 58.properties and 58.apk.
        int newer = BuildConfig.VERSION_CODE + 1;
        File dir = data.newFolder("versions", BuildConfig.APPLICATION_ID);
        Files.write(new File(dir, newer + ".properties").toPath(),
                "version_name=9.9\nchange_log=New skins\n".getBytes(StandardCharsets.UTF_8));
        // The APK is 3000 zero bytes: only its length matters, for the size line.
        Files.write(new File(dir, newer + ".apk").toPath(), new byte[3000]);
        Application app = RuntimeEnvironment.getApplication();

        try (StandInServer server = new StandInServer(data.getRoot())) {
            // The keyboard's daily check runs within a minute after its window hides.
            SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
            // Puts the keyboard's input view into a set-up activity so the view is attached to a
            // window before the hide.
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.onCreateInputView());
            ime.onWindowHidden();
            // Advances the main looper's clock by a minute so work delayed after the hide runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            Intent started = StandInServer.awaitOnMainLooper(() -> shadowOf(app).getNextStartedActivity());

            assertNotNull("no update screen", started);
            assertEquals(LorrelixUpdateActivity.class.getName(), started.getComponent().getClassName());
            LorrelixUpdateActivity screen = Robolectric.buildActivity(LorrelixUpdateActivity.class, started).setup().get();
            assertEquals("Version 9.9", text(screen, R.id.update_name));
            // 3000 bytes must read as 3.0 kB, so the screen counts 1000 bytes to the kB; with 1024
            // it would read 2.9.
            assertEquals("Size: 3.0 kB", text(screen, R.id.update_size));
            assertEquals("New skins", text(screen, R.id.update_log));
            String link = text(screen, R.id.update_link);
            // The expected link is built from the lorrelix.server system property, so that
            // property must be set when this line runs.
            assertEquals(System.getProperty("lorrelix.server") + "download/" + BuildConfig.APPLICATION_ID + "/" + newer + ".apk", link);
            screen.findViewById(R.id.update_download).performClick();
            assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
        }
    }

    /**
     * Fails with a ClassCastException if the view of that id is not a TextView.
     */
    private static String text(LorrelixUpdateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
