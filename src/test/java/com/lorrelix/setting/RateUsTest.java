/*
 * Tests two rating dialogs on a plain activity. For ScoreDialog, the test registers an activity
 * that resolves the store URL, shows the dialog opened from the settings page and presses its
 * first button. It then checks the dialog closed and a VIEW intent for that URL was started. For
 * ScoreOnceDialog, pressing the third button must close it and store false under
 * IS_SHOW_SCORE_DIALOG.
 */
package com.lorrelix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.skin.home.ScoreDialog;
import com.lorrelix.skin.home.ScoreOnceDialog;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Rate us": the dialog's button closes it and opens the app's store page. */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    /**
     * The store URL the dialog is expected to open, both as the registered intent and as the
     * started one.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.lorrelix.softkeyboard.sa";

    @Test
    public void rateButtonOpensTheStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.vending";
        browser.activityInfo.name = "Store";
        // Registers a resolving activity for the exact VIEW intent, so any resolve check on that
        // intent finds a handler.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);

        ScoreDialog dialog = new ScoreDialog(activity).setSourceType(ScoreDialog.FROM_SETTINGS_PAGE);
        dialog.show();
        dialog.findViewById(R.id.dc_tv_button1).performClick();
        // Drains the looper so work the button posts, such as dismissing and starting the
        // activity, runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    @Test
    public void quittingTheOneTimePromptStopsItForGood() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScoreOnceDialog dialog = new ScoreOnceDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.dc_tv_button3).performClick();
        assertFalse(dialog.isShowing());
        // The default is true, so only a stored false makes the check pass.
        assertFalse(PrefsUtils.getBoolean(activity, "IS_SHOW_SCORE_DIALOG", true));
    }
}
