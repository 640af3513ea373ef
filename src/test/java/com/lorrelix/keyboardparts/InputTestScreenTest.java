/*
 * Opens keyboardConfigActivity, clicks its fr view and idles the main looper so posted work runs.
 * It then takes the next started intent and launches InputTestActivity from it to check that its
 * input field holds focus.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorrelix.ime.keyboard.keyboardConfigActivity;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.view.InputTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Switching the keyboard settings to French opens the typing try-out, its text field focused. */
@RunWith(RobolectricTestRunner.class)
public class InputTestScreenTest {

    @Test
    public void enFrChangeOpensTheTryOutWithItsFieldFocused() {
        Activity settings = Robolectric.buildActivity(keyboardConfigActivity.class).setup().get();
        settings.findViewById(R.id.fr).performClick();
        // Starting the next screen may be posted; without this idle, getNextStartedActivity could
        // find nothing.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(InputTestActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent keeps whatever the settings screen put into it.
        Activity tryOut = Robolectric.buildActivity(InputTestActivity.class, next).setup().get();
        assertTrue(tryOut.findViewById(R.id.input).hasFocus());
    }
}
