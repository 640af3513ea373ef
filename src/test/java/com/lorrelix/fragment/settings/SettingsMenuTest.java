/*
 * Walks MainActivity's settings tab (tab 2) item by item. Each test builds a fresh activity
 * through `settingsTab`, taps an item and checks the activity started, the dialog or toast shown,
 * or the red dot. The update tests and the feedback test place files under a temporary data root
 * that a StandInServer serves. Started activities are read from the Robolectric shadow queue,
 * which each check consumes in order.
 */
package com.lorrelix.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lorrelix.MainActivity;
import com.lorrelix.ProgramStart;
import com.lorrelix.api.StandInServer;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.common.util.info.DeviceInfo;
import com.lorrelix.customskin.CustomSkinActivity;
import com.lorrelix.ime.keyboard.keyboardConfigActivity;
import com.lorrelix.ime.slide.SlideSettingActivity;
import com.lorrelix.ime.statistics.ReportHelper;
import com.lorrelix.ime.tool.ToolBarActivity;
import com.lorrelix.ime.userdict.DictLangActivity;
import com.lorrelix.quicktext.QuickTextSortActivity;
import com.lorrelix.setting.BackupActivityKt;
import com.lorrelix.setting.EnginePredictActivity;
import com.lorrelix.setting.FeedActivity;
import com.lorrelix.setting.HelpActivity;
import com.lorrelix.setting.font.FontSettingActivity;
import com.lorrelix.setting.music.VoVSettingActivity;
import com.lorrelix.skin.home.ScoreDialog;
import com.lorrelix.softkeyboard.sa.BuildConfig;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.translate.TapTranslateHelpActivity;
import com.lorrelix.space.ManageSpaceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** MainActivity's settings tab (tab 2): its menu items, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Each call builds a new, visible MainActivity on the settings tab and idles the looper, so
     * posted setup work has run before any item is tapped.
     */
    private static Activity settingsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 2);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void eachItemOpensWhatItsHandlerNames() {
        // A LinkedHashMap keeps insertion order, so the items are tapped in a fixed order and a
        // failure names the same first item on every run.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.engine_predict_setting, EnginePredictActivity.class);
        screens.put(R.id.engine_skin, CustomSkinActivity.class);
        screens.put(R.id.keyboard_setting, keyboardConfigActivity.class);
        screens.put(R.id.slide_setting, SlideSettingActivity.class);
        screens.put(R.id.keyboard_music, VoVSettingActivity.class);
        screens.put(R.id.font_setting, FontSettingActivity.class);
        screens.put(R.id.quick_setting, QuickTextSortActivity.class);
        screens.put(R.id.dict_setting, DictLangActivity.class);
        screens.put(R.id.translate_setting, TapTranslateHelpActivity.class);
        screens.put(R.id.tool_bar, ToolBarActivity.class);
        screens.put(R.id.help, HelpActivity.class);
        screens.put(R.id.feedback, FeedActivity.class);
        screens.put(R.id.backup_sync, BackupActivityKt.class);
        screens.put(R.id.clear_storage, ManageSpaceActivity.class);
        Activity tab = settingsTab();
        for (Map.Entry<Integer, Class<?>> item : screens.entrySet()) {
            tab.findViewById(item.getKey()).performClick();
            Intent next = shadowOf(tab).getNextStartedActivity();
            // The expected class's simple name is the assertion message, so a tap that starts
            // nothing points at its item.
            assertNotNull(item.getValue().getSimpleName(), next);
            assertEquals(item.getValue().getName(), next.getComponent().getClassName());
        }

        tab.findViewById(R.id.share).performClick();
        // Share wraps its intent in a chooser, so only the action is checked and not a component.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tab).getNextStartedActivity().getAction());
        tab.findViewById(R.id.score).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScoreDialog);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpListsItsQuestionsWithTheirAnswers() throws Exception {
        Activity tab = settingsTab();
        tab.findViewById(R.id.help).performClick();
        Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(tab).getNextStartedActivity()).setup().visible().get();
        ViewGroup list = help.findViewById(R.id.setting_list);
        // Six rows. Row 1 holds the first question, so row 0 is not a question row.
        assertEquals(6, list.getChildCount());
        assertEquals("How do I turn the keyboard on?", ((TextView) list.getChildAt(1).findViewById(R.id.help_question)).getText().toString());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.help_answer)).getText().toString().contains("On-screen keyboard"));
        ProgramStart.save(help.getWindow().getDecorView().getRootView(), "help");
    }

    @Test
    public void voiceItemOpensTheSystemVoiceSettingsOrTellsThereAreNone() {
        Activity tab = settingsTab();
        tab.findViewById(R.id.voice_setting).performClick();
        // The first tap resolves because Robolectric does not check activities by default.
        assertEquals("com.google.android.googlequicksearchbox", shadowOf(tab).getNextStartedActivity().getComponent().getPackageName());

        // With activity checking on, the unregistered voice settings intent cannot start, and the
        // item falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tab.findViewById(R.id.voice_setting).performClick();
        assertEquals(tab.getString(R.string.google_voice_no_active_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkUpdateOffersTheServersNewerVersion() throws Exception {
        File dir = data.newFolder("versions", BuildConfig.APPLICATION_ID);
        // The served version folder holds a properties file with the change log and an APK file,
        // both named by the version number.
        Files.write(new File(dir, "600.properties").toPath(), "change_log=Faster typing\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "600.apk").toPath(), new byte[100]);
        try (StandInServer server = new StandInServer(data.getRoot())) {
            Activity tab = settingsTab();
            tab.findViewById(R.id.check_update).performClick();
            // ProgressDialog extends AlertDialog, so it is excluded to skip the spinner shown
            // while the check runs and wait for the result dialog.
            AlertDialog dialog = StandInServer.awaitOnMainLooper(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
            assertNotNull(dialog);
            assertEquals("Faster typing", shadowOf(dialog).getMessage().toString());
        }
    }

    @Test
    public void checkUpdateSaysTheAppIsNewestWhenTheServerHasNoNewer() throws Exception {
        // The data root is empty here, so the server offers no version and the app reports that it
        // is already the newest.
        try (StandInServer server = new StandInServer(data.getRoot())) {
            Activity tab = settingsTab();
            tab.findViewById(R.id.check_update).performClick();
            String newest = tab.getString(R.string.ime_already_newest);
            StandInServer.awaitOnMainLooper(() -> newest.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
            assertEquals(newest, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void feedbackRedDotFollowsUnreadReplies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File replies = new File(data.getRoot(), "feedback/" + DeviceInfo.getDeviceId(app) + "/replies.txt");
        replies.getParentFile().mkdirs();
        // Each reply line is a millisecond timestamp, a tab and the text. The current time makes
        // this reply newer than anything already read.
        Files.write(replies.toPath(), (System.currentTimeMillis() + "\tThanks, fixed\n").getBytes(StandardCharsets.UTF_8));
        // The device is recorded as having sent feedback before replies are fetched.
        PrefsUtils.putBoolean(app, "IS_COMMIT_FEEDBACK", true);
        try (StandInServer server = new StandInServer(data.getRoot())) {
            ReportHelper.fetchFeedbackReplies(app, null);
            // A null callback is passed, so the only sign of the fetch is the red-dot preference
            // turning true.
            assertNotNull(StandInServer.awaitOnMainLooper(() -> PrefsUtils.getBoolean(app, "FEED_SETTING_FRAG_RED", false) ? true : null));
        }
        // The tab is built after the server is closed, so the dot's visibility comes from the
        // stored preference alone.
        Activity tab = settingsTab();
        ViewGroup feedback = tab.findViewById(R.id.feedback);
        // The dot is the feedback item's last child.
        View dot = feedback.getChildAt(feedback.getChildCount() - 1);
        assertEquals(View.VISIBLE, dot.getVisibility());

        feedback.performClick();
        // A fresh tab is built after the tap. The child index is taken from the old item, which
        // assumes both tabs lay the feedback item out alike.
        assertEquals(View.GONE, settingsTab().<ViewGroup>findViewById(R.id.feedback)
                .getChildAt(feedback.getChildCount() - 1).getVisibility());
    }
}
