/*
 * start packs the version name, size, download link and change log into intent extras and launches
 * the screen in a new task, so it can be called from a context that is not an activity. onCreate
 * reads the same keys back to fill the text views; the download button opens the link in another
 * app, and both buttons close the screen.
 */
package com.lorrelix.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Tells of a newer version: its name, size and change log, and the link that downloads it.
 */
public class LorrelixUpdateActivity extends BaseActivity {

    /**
     * These keys are shared by start and onCreate, so both sides must use the same names for a
     * field to arrive.
     */
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_SIZE = "size";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_LOG = "changeLog";

    public static void start(Context context, String name, long size, String url, String changeLog) {
        Intent intent = new Intent(context, LorrelixUpdateActivity.class)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_SIZE, size)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_LOG, changeLog)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lorrelix_update);
        // An absent size extra falls back to 0 before it is formatted as a short file size.
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        ((TextView) findViewById(R.id.update_name)).setText(getString(R.string.update_version, intent.getStringExtra(EXTRA_NAME)));
        ((TextView) findViewById(R.id.update_size)).setText(getString(R.string.update_size,
                Formatter.formatShortFileSize(this, intent.getLongExtra(EXTRA_SIZE, 0))));
        ((TextView) findViewById(R.id.update_log)).setText(intent.getStringExtra(EXTRA_LOG));
        ((TextView) findViewById(R.id.update_link)).setText(url);
        findViewById(R.id.update_later).setOnClickListener(v -> finish());
        findViewById(R.id.update_download).setOnClickListener(v -> {
            try {
                // Uri.parse gets the url extra exactly as it was passed to start; whether or not a
                // viewer opens, finish closes this screen afterwards.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ignored) {
                // no browser: the link stays on screen
            }
            finish();
        });
    }
}
