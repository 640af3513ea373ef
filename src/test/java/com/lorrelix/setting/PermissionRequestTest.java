/*
 * Tests PermissionRequestActivity for the camera permission. requestCamera starts it through its
 * static starter, builds it from the captured intent and checks that onCreate requested exactly
 * CAMERA. Each test then feeds a grant or denial into onRequestPermissionsResult by hand. The
 * grant test checks that the screen finishes. The denial tests check that the dialog's positive
 * button opens this app's details settings page and that back on the dialog also closes the
 * screen.
 */
package com.lorrelix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrelix.setting.permission.PermissionRequestActivity;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Asking for one runtime permission: the request, a grant, and a denial that can't be asked again. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private PermissionRequestActivity requestCamera() {
        // The starter is static, so the started intent is read from the application's shadow
        // rather than an activity's.
        PermissionRequestActivity.startPermissionRequestSkippable(Manifest.permission.CAMERA, true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        // Building from the captured intent passes its extras to the activity, and setup() runs
        // onCreate, where the request is expected.
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears earlier intents so later getNextStartedActivity calls see only those caused by
        // the result handling.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void grantedPermissionClosesTheScreen() {
        PermissionRequestActivity activity = requestCamera();
        // Calls the result callback directly with request code 11 and a single GRANTED entry,
        // standing for the user's answer.
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permanentDenialOffersTheAppSettingsPage() {
        PermissionRequestActivity activity = requestCamera();
        // A single DENIED entry. The assertions below expect the app-settings dialog to follow.
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message must equal the open_permission_intent_hint string resource.
        assertEquals(activity.getString(R.string.open_permission_intent_hint),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so work posted by the button click, such as starting the settings
        // page, runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data Uri is "package:" followed by this app's package name, which points the details
        // settings action at this app.
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheAppSettingsOfferClosesTheScreen() {
        PermissionRequestActivity activity = requestCamera();
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Back is pressed on the dialog, not the activity, and the screen must still finish.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
