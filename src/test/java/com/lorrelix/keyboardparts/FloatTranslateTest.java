/*
 * Writes a French-to-English word list into the folder the StandInServer is given, then opens the
 * floating translate window on bonjour ami. It waits until the result view leaves its loading text
 * and checks the translation the server sent back.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorrelix.api.StandInServer;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.translate.FloatTranslateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The floating translate window asks the translate host through the app's client (and so the server setting). */
@RunWith(RobolectricTestRunner.class)
public class FloatTranslateTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void copiedTextIsTranslatedByTheServer() throws Exception {
        File dir = data.newFolder("translate");
        // Each line holds a word, a tab and its translation, so bonjour ami should come back as
        // hello friend.
        Files.write(new File(dir, "fr-en.txt").toPath(), "bonjour\thello\nami\tfriend\n".getBytes(StandardCharsets.UTF_8));
        // Sets the TRANSLATE_HOST preference before the window is started.
        PrefsUtils.putString("TRANSLATE_HOST", "translate.example");
        FloatTranslateActivity.start(RuntimeEnvironment.getApplication(), "bonjour ami");
        // start only sends an Intent; the test takes that Intent from the application and builds
        // the activity itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // The server is up before the activity is created, and it closes when the block ends.
        try (StandInServer server = new StandInServer(data.getRoot())) {
            Activity window = Robolectric.buildActivity(FloatTranslateActivity.class, intent).setup().get();
            TextView result = window.findViewById(R.id.float_translate_result);
            String loading = window.getString(R.string.float_translate_loading);
            // The supplier returns null while the loading text is shown, so awaitOnMainLooper
            // keeps waiting and then yields the first other text.
            String text = StandInServer.awaitOnMainLooper(() -> loading.contentEquals(result.getText()) ? null : result.getText().toString());
            assertEquals("hello friend", text);
        }
    }
}
