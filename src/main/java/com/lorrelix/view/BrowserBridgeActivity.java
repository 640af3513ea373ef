package com.lorrelix.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorrelix.baseapp.BaseApp;

/**
 * Opens a link from the keyboard: the keyboard has no activity of its own, so this one starts in
 * a new task, hands the link to the browser and finishes.
 */
public class BrowserBridgeActivity extends Activity {
    private static final String EXTRA_URL = "url";

    public static void openUrl(String url) {
        Intent intent = new Intent(BaseApp.context, BrowserBridgeActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (view.resolveActivity(getPackageManager()) != null) {
                startActivity(view);
            }
        }
        finish();
    }
}
