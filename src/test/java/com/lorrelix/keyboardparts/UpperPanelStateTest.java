package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import panel.EmojiListener;

/** A panel closed for a while comes back; one closed for good does not. */
public class UpperPanelStateTest {
    @Test
    public void temporaryCloseKeepsThePanelPending() {
        EmojiListener panels = new EmojiListener();
        final String[] selected = new String[1];
        panels.setCallback(new EmojiListener.EmojiListenerCallback() {
            @Override
            public void onPanelSelected(String name) {
                selected[0] = name;
            }

            @Override
            public void onEmojiPanelClosed() {
            }
        });
        panels.openPanel("FontHelperView");
        assertEquals("FontHelperView", selected[0]);
        assertEquals("FontHelperView", panels.getCurrentTag());
        panels.onPanelClosed("FontHelperView", true);
        assertNull(panels.getCurrentTag());
        assertEquals("FontHelperView", panels.pendingTag);
        panels.onPanelOpened("FontHelperView");
        panels.onPanelClosed("FontHelperView", false);
        assertNull(panels.pendingTag);
    }
}
