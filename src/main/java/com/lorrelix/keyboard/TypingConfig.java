package com.lorrelix.keyboard;

import com.lorrelix.keyboard.config.KeyboardConfig2;

/** The typing settings the daily report reads: the voice key switch and the long-press delay. */
public class TypingConfig {
    public static final TypingConfig INSTANCE = new TypingConfig();

    public boolean getVoiceTyping() {
        return KeyboardConfig2.Companion.isVoiceEnabled();
    }

    public int getPressDelay() {
        return KeyboardConfig2.INSTANCE.getTimeout();
    }
}
