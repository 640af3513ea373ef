/*
 * Drives InputHelpSettings.checkHelperClose twice for one helper type per test and watches the
 * outcome through an EventBus subscriber. The subscriber records the switch key of each
 * InputHelpSwitchEvent and the stored preference at the moment the event is posted. Each test
 * registers this object before the calls and unregisters it in finally, so a failed assertion does
 * not leave it on the default bus for later tests. The tests expect the first close to post
 * nothing and the second to post the helper's switch key and store it off. A manual-choice flag
 * must suppress both.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.setting.InputHelpSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import event.InputHelpSwitchEvent;

/** Closing the email helper twice turns it off, unless the user chose its switch by hand. */
@RunWith(RobolectricTestRunner.class)
public class InputHelperAutoCloseTest {
    /**
     * Switch key from the last posted event; it stays null until one arrives, which is how the
     * first-close check sees that nothing was posted.
     */
    private String switchedOff;
    private boolean onWhenPosted;

    @Subscribe
    public void onSwitch(InputHelpSwitchEvent event) {
        switchedOff = event.key;
        // Read inside the handler so it shows the stored value at posting time; the default true
        // means an unset key reads as on.
        onWhenPosted = PrefsUtils.getBoolean(event.key, true);
    }

    @Test
    public void secondCloseTurnsTheHelperOff() {
        EventBus.getDefault().register(this);
        try {
            InputHelpSettings settings = InputHelpSettings.getInstance();
            settings.checkHelperClose(RuntimeEnvironment.getApplication(), 1);
            // Type 1, whose switch key the test expects to be the email one: a single close must
            // not switch it off yet.
            assertNull(switchedOff);
            settings.checkHelperClose(RuntimeEnvironment.getApplication(), 1);
            assertEquals("INPUT_HELP_SWITCH_EMAIL", switchedOff);
            assertFalse(PrefsUtils.getBoolean("INPUT_HELP_SWITCH_EMAIL", true));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void theSwitchEventFindsTheEmojiHelperOff() {
        EventBus.getDefault().register(this);
        try {
            InputHelpSettings.getInstance().checkHelperClose(RuntimeEnvironment.getApplication(), 7);
            InputHelpSettings.getInstance().checkHelperClose(RuntimeEnvironment.getApplication(), 7);
            assertEquals("INPUT_HELP_SWITCH_EMOJI", switchedOff);
            // False here proves the preference was written before the event was posted, so a
            // subscriber reading it at once already sees the helper off.
            assertFalse(onWhenPosted);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void manualChoiceKeepsTheHelper() {
        // An earlier manual choice for this helper, checked again after the closes to show that
        // they leave it set.
        PrefsUtils.putBoolean("url_helper_manual", true);
        EventBus.getDefault().register(this);
        try {
            InputHelpSettings.getInstance().checkHelperClose(RuntimeEnvironment.getApplication(), 2);
            InputHelpSettings.getInstance().checkHelperClose(RuntimeEnvironment.getApplication(), 2);
            assertNull(switchedOff);
            // The close-time preference stays at its 0 default, so with the manual flag set
            // neither close is recorded.
            assertFalse(PrefsUtils.getInt("url_helper_close_time", 0) > 0);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(PrefsUtils.getBoolean("url_helper_manual", false));
    }
}
