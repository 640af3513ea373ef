/*
 * Drives the backup screen as reached from MainActivity's settings tab, against a StandInServer
 * rooted in a temporary folder. Each test puts data in place, clicks backup_upload and waits on
 * the status text, changes or removes the local copy, then clicks backup_restore and checks what
 * came back. The first test covers a dictionary file, an int preference and a clipboard row, the
 * second quick texts after the backup was deleted and uploaded again, and the third ten dictionary
 * files across two folders. Database calls go through offMain and status waits through await, both
 * blocking the test thread.
 */
package com.lorrelix.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorrelix.MainActivity;
import com.lorrelix.api.StandInServer;
import com.lorrelix.api.model.PasteInfo;
import com.lorrelix.api.model.QuickInfo;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.data.AppDatabase;
import com.lorrelix.data.PasteDao;
import com.lorrelix.data.QuickDao;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Backup and sync: a backup goes to Drive (the server stand-in), the local data is cleared, and a
 * restore brings the user dictionary, the keyboard settings and the clipboard back.
 */
// The screen saves and reloads the keyboard engine's user dictionary: the native engine loads into
// one sandbox per JVM, so this runs in the same one as the keyboard's tests.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupRestoreTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void backupThenRestoreBringsTheDataBack() throws Exception {
        try (StandInServer server = new StandInServer(data.getRoot())) {
            Activity screen = open();
            // A user dictionary written straight into the app's files directory; the restore must
            // reproduce its exact bytes.
            File dict = new File(screen.getFilesDir(), "latin.2bin");
            byte[] words = "# user\nlorrelix\t3\n".getBytes(StandardCharsets.UTF_8);
            Files.write(dict.toPath(), words);
            // 42 is set before the backup and 15 after, so reading 42 later shows the restore took
            // effect.
            PrefsUtils.putInt(screen, "vibrate_time", 42);
            PasteDao pastes = AppDatabase.getInstance(screen).pasteDao();
            offMain(() -> {
                pastes.insert(new PasteInfo("copied text", 1L, false, false));
                return null;
            });

            // Each click is followed by await, which blocks until the status shows the done text
            // or a failure.
            screen.findViewById(R.id.backup_upload).performClick();
            await(screen, R.string.backup_done);
            List<String> stored = new ArrayList<>();
            // Each entry under appDataFolder is treated as a folder and its file names collected;
            // list() on a plain file gives null and fails the test.
            for (File file : new File(data.getRoot(), "drive/appDataFolder").listFiles()) {
                stored.addAll(Arrays.asList(file.list()));
            }
            // Only these three names must be present; other stored files are allowed.
            assertTrue(stored.toString(), stored.containsAll(Arrays.asList("latin.2bin", "imeConfig.json", "pasteText.json")));

            // Local state is now changed in all three places before the restore.
            dict.delete();
            PrefsUtils.putInt(screen, "vibrate_time", 15);
            offMain(() -> {
                pastes.delete(pastes.findByContent("copied text"));
                return null;
            });

            // A new screen instance restores, so nothing held by the first screen can supply the
            // data.
            Activity again = open();
            again.findViewById(R.id.backup_restore).performClick();
            await(again, R.string.backup_restored);
            assertArrayEquals(words, Files.readAllBytes(dict.toPath()));
            assertEquals(42, PrefsUtils.getInt(again, "vibrate_time", 0));
            // The clipboard row may land after the status text, so the query is retried on the
            // main looper until it returns the row.
            assertNotNull(StandInServer.awaitOnMainLooper(() -> offMain(() -> pastes.findByContent("copied text"))));
        }
    }

    @Test
    public void backupAfterDeleteKeepsTheQuickTexts() throws Exception {
        try (StandInServer server = new StandInServer(data.getRoot())) {
            Activity screen = open();
            QuickDao quick = AppDatabase.getInstance(screen).quickDao();
            offMain(() -> {
                quick.insert(new QuickInfo("omw", "on my way", 1L));
                return null;
            });
            // Upload, delete the backup, upload again: the second backup must still contain the
            // quick text though the first was deleted.
            screen.findViewById(R.id.backup_upload).performClick();
            await(screen, R.string.backup_done);
            screen.findViewById(R.id.backup_delete).performClick();
            await(screen, R.string.backup_deleted);
            screen.findViewById(R.id.backup_upload).performClick();
            await(screen, R.string.backup_done);
            // Removing it locally means only the second backup can bring it back.
            offMain(() -> {
                quick.delete(Arrays.asList(quick.getByContent("on my way")));
                return null;
            });

            screen.findViewById(R.id.backup_restore).performClick();
            await(screen, R.string.backup_restored);
            // Looked up by shortcut rather than content, so both fields must come back.
            assertNotNull(StandInServer.awaitOnMainLooper(() -> offMain(() -> quick.getByShortCut("omw"))));
        }
    }

    @Test
    public void aRestoreBringsBackMoreThanTenFiles() throws Exception {
        try (StandInServer server = new StandInServer(data.getRoot())) {
            Activity screen = open();
            List<File> saved = new ArrayList<>();
            // Five dictionaries at the top of the files directory and five under userDict make ten
            // files.
            for (String name : new String[] {"arabic", "arabicNodot", "english", "french", "latin"}) {
                saved.add(new File(screen.getFilesDir(), name + ".2bin"));
            }
            File dictDir = new File(screen.getFilesDir(), "userDict");
            dictDir.mkdirs();
            for (int i = 0; i < 5; i++) {
                saved.add(new File(dictDir, "type" + i + ".2bin"));
            }
            for (File file : saved) {
                // Each file's word is its own name, so no two files are identical.
                Files.write(file.toPath(), ("# user\n" + file.getName() + "\t3\n").getBytes(StandardCharsets.UTF_8));
            }
            screen.findViewById(R.id.backup_upload).performClick();
            await(screen, R.string.backup_done);
            for (File file : saved) {
                file.delete();
            }

            Activity again = open();
            again.findViewById(R.id.backup_restore).performClick();
            await(again, R.string.backup_restored);
            // Only existence is checked, not content.
            for (File file : saved) {
                assertTrue(file.getName(), file.isFile());
            }
        }
    }

    /** Room refuses the main thread. */
    private static <T> T offMain(Callable<T> call) {
        try {
            // Blocks on get until the call finishes; any failure, including one thrown by the
            // call, becomes an AssertionError carrying the cause.
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The backup screen as the settings tab opens it. */
    private static Activity open() {
        // Tab 2 is the one holding backup_sync; the click only records the started intent, which
        // then builds the backup screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 2);
        Activity tab = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        tab.findViewById(R.id.backup_sync).performClick();
        Intent next = shadowOf(tab).getNextStartedActivity();
        return Robolectric.buildActivity(BackupActivityKt.class, next).setup().visible().get();
    }

    private static void await(Activity screen, int done) throws InterruptedException {
        TextView status = screen.findViewById(R.id.backup_status);
        String want = screen.getString(done);
        // Stops on the wanted text or on any status starting with Failed, then requires an exact
        // match, so a failure or extra text after the wanted prefix fails here with the status
        // shown.
        StandInServer.awaitOnMainLooper(() -> status.getText().toString().startsWith(want)
                || status.getText().toString().startsWith("Failed") ? status : null);
        assertEquals(want, status.getText().toString());
    }
}
