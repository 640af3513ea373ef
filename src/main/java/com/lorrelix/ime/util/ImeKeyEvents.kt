package com.lorrelix.ime.util

import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.inputmethod.InputConnection
import com.lorrelix.ime.LorrelixSoftKeyboard

/**
 * Helper functions for sending key events through an [InputConnection].
 */
object ImeKeyEvents {

    /**
     * Sends a left SHIFT key-down event to the given [ic].
     */
    @JvmStatic
    fun sendShiftDown(ic: InputConnection) {
        // Down and event times are 0. The flags mark the event as coming from the soft keyboard
        // and keep the view in touch mode.
        val event = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE)
        ic.sendKeyEvent(event)
    }

    /**
     * Sends a left SHIFT key-up event to the given [ic].
     */
    @JvmStatic
    fun sendShiftUp(ic: InputConnection) {
        val eventTime = SystemClock.uptimeMillis()
        val event = KeyEvent(0, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE)
        ic.sendKeyEvent(event)
    }

    /**
     * Sends [keyCode] through [ime]. If there is selected text, the call is
     * wrapped in SHIFT key-down/up events.
     */
    @JvmStatic
    fun handleKeyWithSelection(ime: LorrelixSoftKeyboard, keyCode: Int) {
        val editorConnection = ime.currentInputConnection
        if (editorConnection == null) return
        // Any exception from the connection or the key send is swallowed, and the key is dropped.
        try {
            // Flag 0 asks for plain text without styling. Null or empty means nothing is selected.
            val selectedText = editorConnection.getSelectedText(0)
            if (!selectedText.isNullOrEmpty()) {
                // The key is sent while SHIFT is held, so the editor receives it as a shifted key.
                sendShiftDown(editorConnection)
                ime.sendKeyCode(keyCode)
                sendShiftUp(editorConnection)
            } else {
                ime.sendKeyCode(keyCode)
            }
        } catch (_: Exception) {
            // Ignored
        }
    }
}
