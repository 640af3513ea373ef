/*
 * Tests the feedback screen end to end. A StandInServer is started over a temporary folder, text
 * is typed and submit is pressed. The test then waits until the field is cleared and a file for
 * this device's id exists, and checks that the file holds the text as a JSON "content" field.
 */
package com.lorrelix.setting;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lorrelix.api.StandInServer;
import com.lorrelix.common.util.info.DeviceInfo;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The feedback screen: the text the user submits reaches the feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedSubmitTest {

    /**
     * TemporaryFolder gives each run a fresh root for the server's files and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void submittedTextReachesTheServer() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (StandInServer server = new StandInServer(data.getRoot())) {
            FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().visible().get();
            EditText content = activity.findViewById(R.id.content);
            content.setText("the keys are too small");
            activity.findViewById(R.id.submit).performClick();

            // The path is built from the id DeviceInfo reports for this context, so the submission
            // must carry that same id.
            File stored = new File(data.getRoot(), "feedback/" + DeviceInfo.getDeviceId(activity) + "/feedback.txt");
            // The lambda yields null until both the cleared field and the stored file are there.
            // The assert then uses the returned text, or null, as its failure message.
            String line = StandInServer.awaitOnMainLooper(() -> content.getText().length() == 0 && stored.isFile()
                    ? readQuietly(stored) : null);
            assertTrue(line, line != null && line.contains("\"content\":\"the keys are too small\""));
        }
    }

    /**
     * Any read error gives null, so a file that can't be read yet counts as not there.
     */
    private static String readQuietly(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
