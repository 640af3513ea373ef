/*
 * openPackage starts this activity with the package name as an extra. onCreate looks up that
 * package's launch intent, starts it if there is one, and finishes either way.
 */
package com.lorrelix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrelix.baseapp.BaseApp;

/**
 * Opens another app from the keyboard: starts in a new task, launches the app's main screen and
 * finishes.
 */
public class KeyboardBridgeActivity extends Activity {
    private static final String EXTRA_PACKAGE = "package";

    public static void openPackage(String packageName) {
        Intent intent = new Intent(BaseApp.context, KeyboardBridgeActivity.class);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        // A missing extra or a package with no launcher activity gives null, and the activity just
        // closes.
        Intent launch = packageName == null ? null : getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
