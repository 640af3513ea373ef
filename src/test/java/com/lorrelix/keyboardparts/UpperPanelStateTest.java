/*
 * Drives EmojiListener's open and close calls by panel tag and checks getCurrentTag and pendingTag
 * after each step.
 */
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
        panels.openPanel("FontHelperView");
        assertEquals("FontHelperView", panels.getCurrentTag());
        // true closes temporarily: the current tag clears but stays pending.
        panels.onPanelClosed("FontHelperView", true);
        assertNull(panels.getCurrentTag());
        assertEquals("FontHelperView", panels.pendingTag);
        panels.onPanelOpened("FontHelperView");
        // A close with false after reopening drops the pending tag.
        panels.onPanelClosed("FontHelperView", false);
        assertNull(panels.pendingTag);
    }
}
