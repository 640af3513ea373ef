/*
 * Shows the system prompt for one runtime permission named in the launching Intent, then closes
 * itself once the request is settled. The two static launchers build that Intent from the
 * application context: one carries a dialog title and message, the other carries a skip flag.
 * onCreate copies the extras into fields and either requests at once (skip set) or goes through
 * requestPermissionWithRationale, which first shows an explanatory dialog when the system asks for
 * one. The answer comes back in onRequestPermissionsResult under REQUEST_CODE. A grant finishes
 * the activity, a denial that can no longer be re-prompted offers the app's settings page, and any
 * other denial finishes.
 */
package com.lorrelix.setting.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.softkeyboard.sa.R;

public class PermissionRequestActivity extends BaseActivity {
    /**
     * Extra keys shared by the two launchers and onCreate, so a caller building its own Intent
     * must use these constants and not the literal names.
     */
    public static final String EXTRA_PERMISSION = "PERMISSION_EXTRA";
    public static final String EXTRA_TITLE = "TITLE_EXTRA";
    public static final String EXTRA_MESSAGE = "MESSAGE_EXTRA";
    public static final String EXTRA_SKIP = "SKIP_EXTRA";
    /**
     * Passed to every requestPermissions call in this class and matched in
     * onRequestPermissionsResult; results with any other code go to the superclass.
     */
    private static final int REQUEST_CODE = 11;
    /**
     * Filled once in onCreate and read later by both dialogs and the result callback; title and
     * message stay null when started through startPermissionRequestSkippable.
     */
    private String permission;
    private String title;
    private String message;

    public static void startPermissionRequest(String permission, String title, String message) {
        Intent intent = new Intent(BaseApp.sContext, PermissionRequestActivity.class);
        intent.putExtra(EXTRA_PERMISSION, permission);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        // The application context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.sContext.startActivity(intent);
    }

    /**
     * With skip false this takes the same rationale path as startPermissionRequest, but without
     * title or message extras, so both read back as null in onCreate.
     */
    public static void startPermissionRequestSkippable(String permission, boolean skip) {
        Intent intent = new Intent(BaseApp.sContext, PermissionRequestActivity.class);
        intent.putExtra(EXTRA_PERMISSION, permission);
        intent.putExtra(EXTRA_SKIP, skip);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.sContext.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_request);
        if (getIntent() != null) {
            permission = getIntent().getStringExtra(EXTRA_PERMISSION);
            title = getIntent().getStringExtra(EXTRA_TITLE);
            message = getIntent().getStringExtra(EXTRA_MESSAGE);
            // Defaults to false, so intents from startPermissionRequest always take the rationale
            // path.
            boolean skippable = getIntent().getBooleanExtra(EXTRA_SKIP, false);
            if (skippable) {
                // The return keeps the rationale path from also running, which would issue a
                // second request for the same permission.
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE);
                return;
            }
            requestPermissionWithRationale();
        }

    }

    private void requestPermissionWithRationale() {
        // This is true only after an earlier denial where the user can still be asked; on a first
        // request it is false, so the request goes straight to the system prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog permissionDialog = new AlertDialog.Builder(PermissionRequestActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The request is made only from the confirm button, and its outcome
                            // arrives in onRequestPermissionsResult, which closes the activity.
                            ActivityCompat.requestPermissions(PermissionRequestActivity.this, new String[]{permission}, REQUEST_CODE);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Back or an outside touch closes the activity without requesting, so
                            // no result callback follows.
                            finish();
                        }
                    })
                    .create();

            permissionDialog.show();
        } else {
            ActivityCompat.requestPermissions(PermissionRequestActivity.this, new String[]{permission}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        if (requestCode == REQUEST_CODE) {
            // Only the first entry is checked because exactly one permission is requested; an
            // empty result array, as after an interrupted request, counts as a denial.
            if (grantResult.length > 0
                    && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                // Read after a denial, a false rationale flag means the system will no longer show
                // its own prompt, so another request could not reach the user; true means a later
                // request still can, and the activity simply closes.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(PermissionRequestActivity.this, permission)) {
                    // Permission permanently denied: offer to open the app's settings page
                    AlertDialog xiaomiDialog = new AlertDialog.Builder(this)
                            .setMessage(R.string.open_permission_intent_hint)
                            .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package" URI with this app's package name makes the
                                    // settings action open this app's details page.
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                    // Finishing right after the launch means the user returns from
                                    // settings to the previous screen; any change made there is
                                    // not observed here.
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.ime_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .create();
                    xiaomiDialog.show();
                } else {
                    finish();
                }
            }
        } else {
            // Passing other codes up lets the base class and any fragments still get their own
            // permission results.
            super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        }
    }
}
