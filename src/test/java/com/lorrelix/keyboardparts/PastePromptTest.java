package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.lorrelix.util.ClipboardUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import event.ClipChangeEvent;

/** A copied text is announced to the keyboard and offered for pasting once. */
@RunWith(RobolectricTestRunner.class)
public class PastePromptTest {
    private String announced;

    @Subscribe
    public void onClip(ClipChangeEvent event) {
        announced = event.getText();
    }

    @Test
    public void copiedTextIsAnnouncedAndOfferedOnce() {
        ClipboardUtil clipboard = ClipboardUtil.getInstance();
        EventBus.getDefault().register(this);
        try {
            ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("", "see you at 8"));
            ShadowLooper.idleMainLooper();
            assertEquals("see you at 8", announced);
            assertTrue(clipboard.hasClip());
            assertEquals("see you at 8", clipboard.getText());
            clipboard.hide();
            assertFalse(clipboard.hasClip());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
