package com.lorrelix.softkeyboard.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.keyboard.led.LedController;
import com.lorrelix.keyboard.led.LedManager;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The keyboard takes the current skin: its background picture (else its colour) and its light effect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardSkinTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keyboardBackgroundFollowsTheSkin() throws Exception {
        SkinFolders.restartProcess();
        DimenUtils.init(context);
        View input = LayoutInflater.from(context).inflate(R.layout.main_keyboard_layout, null);
        KeyboardViewContainerView container = input.findViewById(R.id.origin);

        container.refreshSkin();
        assertTrue(container.getBkgView().getBackground() instanceof ColorDrawable);

        SkinFolders.install(context, "blue", "info.json", "bkg_keyboard.png");
        SkinManager.setCurrentSkin(context, "blue");
        container.refreshSkin();
        assertTrue(container.getBkgView().getBackground() instanceof Patch9Drawable);
    }

    @Test
    public void skinLightEffectLightsWhereAKeyIsTouched() throws Exception {
        SkinFolders.restartProcess();
        DimenUtils.init(context);
        View input = LayoutInflater.from(context).inflate(R.layout.main_keyboard_layout, null);
        KeyboardViewContainerView container = input.findViewById(R.id.origin);
        EffectInfo effect = new EffectInfo();
        effect.colors = new int[]{0xFFFF0000, 0x00FF0000};
        effect.radius = 40;
        effect.maxLife = 100000;
        SkinFolders.install(context, "blue", "info.json");
        SkinManager.setCurrentSkin(context, "blue");
        SkinManager.getCurrentSkin().setEffectInfo(effect);
        LedManager.INSTANCE.init();
        LedManager.INSTANCE.attach(container);
        View led = container.getChildAt(container.getChildCount() - 1);
        led.layout(0, 0, 200, 200);

        LedController.instance.onTouch(100, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        led.draw(new Canvas(bitmap));
        assertNotEquals(0, Color.alpha(bitmap.getPixel(100, 100)));
        assertEquals(0, Color.alpha(bitmap.getPixel(5, 5)));

        LedManager.INSTANCE.stop();
        assertEquals(-1, container.indexOfChild(led));
    }
}
