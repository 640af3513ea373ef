/*
 * Checks the keyboard's game mode against a game-package list served by StandInServer from a
 * temporary data folder. With game mode on, a field from com.game.two does not float at first.
 * After GameModelUtil.setGamePkg loads the list, which names that package, the keyboard must
 * float.
 */
package com.lorrelix.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.util.GameModelUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Game mode: the game apps come from the server's list, and the keyboard floats in them. */
@RunWith(RobolectricTestRunner.class)
public class GameListTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void keyboardFloatsInAGameFromTheList() throws Exception {
        // One package name per line, in lists/gamepkg_arabic.txt under the data folder that the
        // StandInServer below is started over.
        Files.write(new File(data.newFolder("lists"), "gamepkg_arabic.txt").toPath(),
                "com.game.one\ncom.game.two\n".getBytes(StandardCharsets.UTF_8));
        FloatingKeyboardHelper.setGameMode(true);
        EditorInfo field = new EditorInfo();
        field.packageName = "com.game.two";
        FloatingKeyboardHelper.onStartInputView(null, field);
        // The list has not been fetched yet, so this package does not make the keyboard float.
        assertFalse(FloatingKeyboardHelper.isFloating());

        try (StandInServer server = new StandInServer(data.getRoot())) {
            GameModelUtil.INSTANCE.setGamePkg();

            // The list arrives on a background thread, so the main looper is pumped for up to 10 s
            // until isFloating turns true. A timeout yields null, and the assertion then fails.
            assertTrue(StandInServer.awaitOnMainLooper(() -> FloatingKeyboardHelper.isFloating() ? true : null));
        }
    }
}
