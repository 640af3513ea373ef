/*
 * Robolectric test that the keyboard's share item sends the title and content laid out in
 * share.properties for StandInServer. It hosts an EditText in an activity, binds the keyboard
 * service to the field and adds its input view. It shares once while the server is open and waits
 * for the share_content preference. It then drains the activities started so far and shares again
 * after the server is closed, so only that second share's chooser is checked.
 */
package com.lorrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.StandInServer;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Sharing the app from the keyboard's mini settings: the share texts come from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAppTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void sharingTheAppSendsTheServersShareTexts() throws Exception {
        Files.write(new File(data.getRoot(), "share.properties").toPath(),
                "title=Type in Uzbek\ncontent=A keyboard for every script\n".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText field = new EditText(host);
        root.addView(field);
        host.setContentView(root);
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        // Added below the field in the vertical layout so the input view lives in the activity's
        // window.
        root.addView(ime.onCreateInputView());
        ime.onStartInputView(info, false);
        // Lets startup work posted to the main looper run before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        try (StandInServer server = new StandInServer(data.getRoot())) {
            // The first share asks the server for its texts.
            tapShare(ime);
            // Waits on the share_content preference; the try block closes the server once this
            // returns.
            StandInServer.awaitOnMainLooper(() -> PrefsUtils.getString(app, "share_content", null));
        }
        // Pops every activity started so far, so the next read sees only what the second tap
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the first share's chooser
        }
        tapShare(ime);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Type in Uzbek", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Content, then a surrogate-pair character, a blank line and a store link whose referrer
        // is URL-encoded; the link uses the fixed id com.example.keyboard, not BuildConfig's.
        assertEquals("A keyboard for every script\uD83D\uDE03\n\nhttps://play.google.com/store/apps/details?id="
                        + "com.example.keyboard&referrer=utm_source%3DminiSetting%26utm_campaign%3Dsystem_share",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The candidate bar's settings icon opens the mini settings; its share item is tapped. */
    private static void tapShare(SoftKeyboard ime) {
        ime.getCandidateView().getSettingView().performClick();
        // the panel opens on the keyboard's next frame
        ime.getKeyboardContainer().getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Null here means the settings panel did not open, which the next line reports.
        RecyclerView list = ime.getKeyboardContainer().findViewById(R.id.mini_setting_recyclerview);
        assertNotNull("no mini settings", list);
        // The label comes from resources, so the match follows the app's share string.
        String share = ime.getString(R.string.share);
        // Pages through the adapter one screenful at a time: with 10 items and 4 rows shown, the
        // passes start at 0, 4 and 8.
        for (int first = 0; first < list.getAdapter().getItemCount(); first += list.getChildCount()) {
            list.scrollToPosition(first);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int i = 0; i < list.getChildCount(); i++) {
                View item = list.getChildAt(i);
                // contentEquals compares with the CharSequence from getText without converting it
                // to a String.
                if (share.contentEquals(((TextView) item.findViewById(R.id.mini_setting_text)).getText())) {
                    item.performClick();
                    // Runs what the click posted to the main looper before the caller reads the
                    // started activities.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached when no shown row in any pass carries the share label.
        throw new AssertionError("no share item");
    }
}
