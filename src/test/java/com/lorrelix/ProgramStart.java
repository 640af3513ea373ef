package com.lorrelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.StandInServer;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.setting.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start, as Android runs it (README: mvn -B test -Dtest=ProgramStart): BaseApp is
 * created from the manifest, the launcher starts and is followed to MainActivity, then the input
 * method opens its keyboard on a text field, the app's servers being the server stand-in over its
 * data folder. Each screen shown is saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp") // a phone's screen, tall enough for the skin store's first rows
public class ProgramStart {

    @Test
    public void start() throws Exception {
        // the app's servers: the server stand-in over its data folder (the skin store's skins, ...)
        try (StandInServer server = new StandInServer(new File("stubs/server/data"))) {
            showScreens();
        }
    }

    private void showScreens() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        save(main.getWindow().getDecorView().getRootView(), "main");
        for (int tab = 0; tab < 3; tab++) {
            Activity onTab = Robolectric.buildActivity(MainActivity.class, new Intent(next).putExtra("tab", tab))
                    .setup().visible().get();
            if (tab == 0) {
                // the skin store: its banners, categories and skins (their previews) from the server
                RecyclerView store = onTab.findViewById(R.id.recycler_view);
                StandInServer.awaitOnMainLooper(() -> store.getAdapter().getItemCount() > 6 ? true : null);
                for (int i = 0; i < 50; i++) {
                    Thread.sleep(40);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            save(onTab.getWindow().getDecorView().getRootView(), "tab" + tab);
        }

        // The keyboard, as the system binds it to a focused text field and shows its input view.
        SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        KeyboardHost.open(ime, host, new EditorInfo());
        shadowOf(Looper.getMainLooper()).idle();
        save(host.getWindow().getDecorView().getRootView(), "keyboard");
    }

    public static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
