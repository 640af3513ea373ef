/*
 * Tests that SplashNewActivity moves straight on to MainActivity and finishes when it is given a
 * NewSplashAd with no picture loaded.
 */
package com.lorrelix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorrelix.MainActivity;
import com.lorrelix.api.model.NewSplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashNewTest {

    /** No ad network here: an ad comes without a preloaded picture, so the splash goes straight on. */
    @Test
    public void splashAdWithoutItsPictureOpensTheMainScreen() {
        // A default-constructed NewSplashAd is put under "adKey", so it carries no picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashNewActivity.class)
                .putExtra("adKey", new NewSplashAd());
        SplashNewActivity splash = Robolectric.buildActivity(SplashNewActivity.class, intent).setup().get();
        // The next activity is read from the splash's shadow right after setup, so the hand-off
        // must happen during setup.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
