/*
 * Writes a skin folder whose info.json carries an effectInfo block, makes that skin current and
 * opens the keyboard in a visible host activity. It presses the centre of the first key and
 * renders the whole window to a bitmap. The pixel under the touch point must be clearly
 * green-dominant, which shows the effect is drawn over the keys. The guide flag is set first so
 * nothing covers the keys, and the window is hidden and shown again before the press.
 */
package com.lorrelix.keyboardparts;

import static com.lorrelix.keyboardparts.MiniSettingPanelsTest.idle;
import static com.lorrelix.keyboardparts.MiniSettingPanelsTest.save;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.lorrelix.KeyboardHost;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.softkeyboard.skin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A skin with a light effect lights up the keys where they are pressed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyEffectTest {

    @Test
    public void aKeyPressLightsUpOverTheKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The folder name matches both the name field in info.json and the name given to
        // setCurrentSkin.
        File skin = new File(FileUtils.getSkinDir(context), "glow");
        skin.mkdirs();
        Files.write(new File(skin, "info.json").toPath(), ("{\"name\": \"glow\", \"title\": \"Glow\", \"effectInfo\": "
                + "{\"colors\": [-16711936, 65280], \"positions\": [0, 1], \"maxLife\": 60000, \"radius\": 60}}")
                .getBytes(StandardCharsets.UTF_8));
        SkinManager.setCurrentSkin(context, "glow");
        // a returning user: the first-use layout guide (over the keys) was seen
        PrefsUtils.putBoolean("QFT9_GUIDE", true);
        SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        KeyboardHost.open(ime, host, new EditorInfo());
        idle();
        // hidden and shown again, as when the user leaves the field and comes back
        ime.onWindowHidden();
        ime.onWindowShown();
        idle();

        View keys = ime.getKeyboardView();
        // The first key of whatever keyboard the switcher has current; only its bounds matter.
        KeyboardProvider.Key key = ime.getKeyboardSwitcher().getCurrentKeyboard().getKeys().get(0);
        // Centre of the key in the keyboard view's coordinates; for example, a key at x 0 with
        // width 108 is pressed at 54.
        int x = key.x + key.width / 2;
        int y = key.y + key.height / 2;
        long now = SystemClock.uptimeMillis();
        // Only the down event is sent before drawing, so the key is still held while the window is
        // rendered.
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));

        // the light is drawn over the keys, where the key was pressed
        View root = host.getWindow().getDecorView().getRootView();
        // The root must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        int[] origin = new int[2];
        keys.getLocationInWindow(at);
        ime.getKeyboardContainer().getLocationInWindow(origin);
        // The x offset comes from the keys view's place in the window. The y offset starts at the
        // container's top plus the candidate bar height, since the key's y is counted from below
        // that bar.
        int pixel = bitmap.getPixel(at[0] + x, origin[1] + ime.getCandidateView().getHeight() + y);
        save(root, "key_effect");
        // A margin of 40 over both red and blue keeps a grey or white key face from passing as the
        // light.
        assertTrue("no light at the key: " + Integer.toHexString(pixel),
                Color.green(pixel) > Color.red(pixel) + 40 && Color.green(pixel) > Color.blue(pixel) + 40);
        // Releases the key so the press is not left held after the check.
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
