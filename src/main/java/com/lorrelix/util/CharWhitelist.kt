/*
 * Classifies characters as word characters and reports whether a text holds anything else. A
 * character is excluded if the cursor manager calls it a separator, if it is a digit, space or
 * newline, or if it is in ALLOWED_CHARS.
 */
package com.lorrelix.util

import com.lorrelix.ime.cursor.CursorManager

object CharWhitelist {

    private val ALLOWED_CHARS = mutableSetOf<Char>()

    private fun addAllowedChars(chars: String) {
        for (char in chars.toCharArray()) {
            ALLOWED_CHARS.add(char)
        }
    }

    /**
     * Accepts newline (10), space (32), ASCII digits (48..57), Arabic-Indic digits (1632..1641)
     * and Extended Arabic-Indic digits (1776..1785).
     */
    private fun isDigitOrSpace(code: Int): Boolean {
        if (code == 10 || code == 32) {
            return true
        }
        if (code in 48..57) {
            return true
        }
        if (code in 1632..1641) {
            return true
        }
        if (code in 1776..1785) {
            return true
        }
        return false
    }

    fun hasDisallowedChar(text: CharSequence): Boolean {
        return !isAllWordChars(text)
    }

    fun isAllWordChars(text: CharSequence): Boolean {
        // Empty text passes, so hasDisallowedChar("") is false; for "ab1" the '1' fails and the
        // result is false.
        return text.all {
            isWordChar(it)
        }
    }

    fun isWordChar(text: Char): Boolean {
        return !CursorManager.getInstance().isSeparator(text) && !isDigitOrSpace(text.code) && !ALLOWED_CHARS.contains(
            text
        )
    }
}
