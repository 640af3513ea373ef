package com.lorrelix.customskin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorrelix.customskin.me.CustomSkinNav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The custom skin editor, opened as the settings tab opens it (CustomSkinNav). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomSkinEditorTest {

    static CustomSkinActivity openEditor() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CustomSkinNav.start(from, "settings");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CustomSkinActivity.class.getName(), intent.getComponent().getClassName());
        CustomSkinActivity editor = Robolectric.buildActivity(CustomSkinActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void editorOpens() throws Exception {
        CustomSkinActivity editor = openEditor();
        assertNotNull(editor.findViewById(com.lorrelix.softkeyboard.sa.R.id.skin_preview_view));
        save(editor.getWindow().getDecorView().getRootView(), "custom_skin_editor");
    }
}
