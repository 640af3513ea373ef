/*
 * Detects whether the device is a Samsung and caches that result, and checks text against a fixed
 * set of bracket characters.
 */
package com.lorrelix.util

import android.os.Build

object DeviceUtils {
    private var samsungDevice = false
    private var checked = false

    private val BRACKETS = "<" + ">" +
            "{" + "}" +
            "[" + "]" +
            "(" + ")" +
            "\u00ab" + "\u00bb" +
            "\u300a" + "\u300b"

    fun detectSamsung() {
        try {
            // The flag is set before Build is read, so a failed check is never retried; isSamsung
            // stays false until detectSamsung has run.
            if (checked) return
            checked = true
            val manufacturer = Build.MANUFACTURER?.lowercase()
            val brand = Build.BRAND?.lowercase()
            val model = Build.MODEL?.lowercase()
            samsungDevice = manufacturer?.contains("samsung") == true ||
                    brand?.contains("samsung") == true ||
                    model?.contains("samsung") == true
        } catch (e: Exception) {
            // ignore
        }
    }

    fun getBrackets(): String = BRACKETS

    /**
     * Empty text returns true because the loop never runs.
     */
    fun containsOnlyBrackets(text: CharSequence): Boolean {
        val s = text.toString()
        for (i in s.indices) {
            if (!BRACKETS.contains(s[i].toString())) return false
        }
        return true
    }

    fun isSamsung(): Boolean = samsungDevice
}
