/*
 * Drives the start-up screens under Robolectric. The first test builds SplashActivity, checks that
 * it started MainActivity and finished itself, then builds MainActivity from that intent and
 * expects page 0 to be selected. The second test checks that the "tab" extra chooses the page,
 * both when the activity is created and when onNewIntent is called later.
 */
package com.lorrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.setting.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherWithoutSplashImageOpensMainActivityOnSkinTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The application object must already be a BaseApp when the splash runs.
        assertTrue(BaseApp.context instanceof BaseApp);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.isPageSelected(0));
    }

    @Test
    public void mainActivityOpensOnTheTabItsIntentAsksFor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.isPageSelected(2));
        // A running MainActivity must switch pages on a new intent too, here from page 2 to page
        // 1.
        main.onNewIntent(new Intent().putExtra("tab", 1));
        assertTrue(main.isPageSelected(1));
    }
}
