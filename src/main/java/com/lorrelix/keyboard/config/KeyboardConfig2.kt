package com.lorrelix.keyboard.config

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.ime.font.FontManager

/**
 * The docked keyboard's margins from the resize popup (left, right, bottom; the panels over the
 * keys take them as padding), the long-press timeout and the voice key switch. INSTANCE is the
 * stored one; load() takes a copy that restore() can put back.
 */
class KeyboardConfig2 private constructor(private val stored: Boolean) {
    var leftMargin: Int = if (stored) PrefsUtils.getInt("KEYBOARD_MARGIN_LEFT", 0) else 0
        set(value) { field = value; save("KEYBOARD_MARGIN_LEFT", value) }
    var rightMargin: Int = if (stored) PrefsUtils.getInt("KEYBOARD_MARGIN_RIGHT", 0) else 0
        set(value) { field = value; save("KEYBOARD_MARGIN_RIGHT", value) }
    var bottomMargin: Int = if (stored) PrefsUtils.getInt("KEYBOARD_MARGIN_BOTTOM", 0) else 0
        set(value) { field = value; save("KEYBOARD_MARGIN_BOTTOM", value) }

    /** Long-press timeout in ms (200 and up). */
    var timeout: Int
        get() = PrefsUtils.getInt("LONG_PRESS_TIMEOUT", 400)
        set(value) = PrefsUtils.putInt("LONG_PRESS_TIMEOUT", value)

    val leftPadding: Int get() = leftMargin
    val rightPadding: Int get() = rightMargin
    val bottomPadding: Int get() = bottomMargin
    val paddingLeft: Int get() = leftMargin

    private fun save(key: String, value: Int) {
        if (stored) PrefsUtils.putInt(key, value)
    }

    fun setMargins(left: Int, right: Int, bottom: Int) {
        leftMargin = left
        rightMargin = right
        bottomMargin = bottom
    }

    fun restore(other: KeyboardConfig2) = setMargins(other.leftMargin, other.rightMargin, other.bottomMargin)

    fun isResized(): Boolean = leftMargin != 0 || rightMargin != 0 || bottomMargin != 0

    fun isResizedHorizontal(): Boolean = leftMargin != 0 || rightMargin != 0

    /** A panel over the keys takes the keyboard's margins as its padding. */
    fun applyConfig(view: View) = view.setPadding(leftMargin, view.paddingTop, rightMargin, bottomMargin)

    fun applyPadding(view: View) = applyConfig(view)

    fun applyTo(view: View) {
        applyConfig(view)
        applyFont(view)
    }

    /** The keyboard font on every text of a view tree. */
    fun applyFont(view: View) {
        if (view is TextView) {
            view.typeface = FontManager.getInstance().typeface
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) applyFont(view.getChildAt(i))
        }
    }

    fun post(action: Runnable) {
        handler.post(action)
    }

    companion object {
        private val handler = Handler(Looper.getMainLooper())

        @JvmField
        val INSTANCE = KeyboardConfig2(true)

        @JvmField
        val instance = INSTANCE

        @JvmField
        val viewHelper = INSTANCE

        @JvmStatic
        fun load(): KeyboardConfig2 = KeyboardConfig2(false).apply {
            leftMargin = INSTANCE.leftMargin
            rightMargin = INSTANCE.rightMargin
            bottomMargin = INSTANCE.bottomMargin
        }

        var isVoiceEnabled: Boolean
            get() = PrefsUtils.getBoolean("VOICE_KEY_ENABLED", true)
            set(value) = PrefsUtils.putBoolean("VOICE_KEY_ENABLED", value)
    }
}
