package com.lorrelix.softkeyboard.skin;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyboard's area takes the current skin's background, and the plain colour without a skin picture. */
@RunWith(RobolectricTestRunner.class)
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
}
