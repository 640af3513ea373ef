/*
 * Wires the backup screen's three buttons to Drive tasks from one DriveServiceHelper built in
 * onCreate. Each action first sets the status line to a working message, and when its task
 * completes, showResult replaces it with a done or a failure message. The engine's user dictionary
 * is saved to disk before an upload, so the files sent are current, and it is reloaded after a
 * successful restore. On open, the stored Drive ids are synced and the time of the last backup is
 * shown.
 */
package com.lorrelix.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.MethodOverride;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.lantarex.ime.EngineFlags;
import com.lorrelix.api.ApiClient;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.softkeyboard.sa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The backup and sync screen, opened from the settings: backs up the keyboard's user dictionaries,
 * settings, quick texts, clipboard and custom emoji to the signed-in account's Drive app-data
 * folder through DriveServiceHelper, restores them, or deletes the backup. Drive is reached at the
 * server the lorrelix.server setting names, when set.
 */
public class BackupActivityKt extends BaseActivity {

    /** The user dictionaries DriveServiceHelper keeps (files/<name>.2bin, as the engine saves them). */
    private static final String[] USER_DICTS = {"arabic", "arabicNodot", "english", "french", "latin"};

    /**
     * Built once in onCreate, before any button listener is set, and shared by every action on
     * this screen.
     */
    private DriveServiceHelper helper;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_sync);
        LorrelixToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.backup_setting_title);
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView text = findViewById(R.id.setting_text);
        text.setText(R.string.backup_setting_text);
        statusText = findViewById(R.id.backup_status);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        TextView accountText = findViewById(R.id.backup_account);
        accountText.setText(getString(R.string.backup_account, account.getEmail()));
        helper = new DriveServiceHelper(buildDrive());

        findViewById(R.id.backup_upload).setOnClickListener(v -> backup());
        findViewById(R.id.backup_restore).setOnClickListener(v -> restore());
        // Deleting goes through run, so it shows the same working, done and failed messages as a
        // backup.
        findViewById(R.id.backup_delete).setOnClickListener(v -> run(helper.clearDriveFilesAsync(), R.string.backup_deleted));
        // The stored Drive ids are matched to the files there, so a backup updates them in place.
        helper.syncDriveFileIdsAsync().addOnCompleteListener(this, task -> showLastTime(task.isSuccessful() ? task.getResult() : null));
    }

    private Drive buildDrive() {
        Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), new MethodOverride())
                .setApplicationName(getString(R.string.app_name));
        // This is a JVM system property, not a stored preference; when it is null or empty, the
        // client keeps its default Drive root.
        String server = System.getProperty(ApiClient.SERVER_PROPERTY);
        if (!TextUtils.isEmpty(server)) {
            // The client joins request paths onto the root URL, so a root without a trailing slash
            // gets one appended.
            builder.setRootUrl(server.endsWith("/") ? server : server + "/");
        }
        return builder.build();
    }

    private void showLastTime(Long time) {
        // A null time (the sync failed) or a negative time means there is no backup; any other
        // time is shown as local date, hours and minutes.
        statusText.setText(time == null || time < 0 ? getString(R.string.backup_none)
                : getString(R.string.backup_last_time, DateFormat.format("yyyy-MM-dd HH:mm", time)));
    }

    private void backup() {
        // Writing the engine's in-memory dictionary first puts words typed since its last save
        // into the files; with no engine running, the files already on disk are uploaded.
        EngineFlags.InputEngine engine = EngineFlags.getInstance(this).getEngine();
        if (engine != null) {
            engine.saveUserDictionary();
        }
        List<String> names = new ArrayList<>();
        // Only dictionaries whose file exists are sent: if only english.2bin and latin.2bin are
        // present, names becomes english, latin, and with none the array is empty.
        for (String name : USER_DICTS) {
            if (new File(getFilesDir(), name + ".2bin").isFile()) {
                names.add(name);
            }
        }
        run(helper.uploadLocalFiles(names.toArray(new String[0])), R.string.backup_done);
    }

    private void restore() {
        // Restore does not go through run, because the dictionary must be reloaded before the
        // result is shown.
        statusText.setText(R.string.backup_working);
        helper.downloadAndApplyFilesAsync().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                // The keyboard takes the restored user dictionary in place of the one it holds.
                EngineFlags.InputEngine engine = EngineFlags.getInstance(this).getEngine();
                if (engine != null) {
                    engine.loadUserDict(this);
                }
            }
            showResult(task, R.string.backup_restored);
        });
    }

    /**
     * Registering the listener with the activity ties it to the screen, so a task that finishes
     * after the screen has stopped does not touch its views.
     */
    private void run(Task<?> task, int done) {
        statusText.setText(R.string.backup_working);
        task.addOnCompleteListener(this, t -> showResult(t, done));
    }

    private void showResult(Task<?> task, int done) {
        // On failure, the exception's message is put into the failure text.
        statusText.setText(task.isSuccessful() ? getString(done)
                : getString(R.string.backup_failed, String.valueOf(task.getException().getMessage())));
    }
}
