package com.lorrelix

import com.lorrelix.baselibrary.utils.PrefsUtils

/**
 * Dictionaries picked from local files (for testing a dictionary) in place of the shipped ones,
 * by language.
 */
class DictResourceLocator {
    companion object {
        private val localDictPaths = mutableMapOf<String, String>()
        private var localDictEnabled = false

        /** A debug build: the AI pages show the server's raw error messages. */
        @JvmStatic
        fun isDebugMode(): Boolean = com.lorrelix.softkeyboard.sa.BuildConfig.DEBUG

        fun isLocalDict(language: String?): Boolean = localDictEnabled && localDictPaths.containsKey(language)

        fun getLocalDictPath(language: String?): String? = localDictPaths[language]

        fun getLocalDictPaths(): MutableMap<String, String> = localDictPaths

        fun setLocalDictEnabled(enabled: Boolean) {
            localDictEnabled = enabled
        }

        // The developer screen's switches, kept in the preferences.

        fun isRestartSwitchOn(): Boolean = PrefsUtils.getBoolean("DEV_RESTART_SWITCH", false)

        fun setRestartSwitchOn(on: Boolean) = PrefsUtils.putBoolean("DEV_RESTART_SWITCH", on)

        fun isFlagSwitchOn(): Boolean = PrefsUtils.getBoolean("DEV_FLAG_SWITCH", false)

        fun setFlagSwitchOn(on: Boolean) = PrefsUtils.putBoolean("DEV_FLAG_SWITCH", on)

        /** The device flag bits to test with; -1 clears them. */
        fun setFlagMask(mask: Int) = PrefsUtils.putInt("DEV_FLAG_MASK", mask)

        fun setAdTrackEnabled(on: Boolean) = PrefsUtils.putBoolean("DEV_AD_TRACK", on)
    }
}
