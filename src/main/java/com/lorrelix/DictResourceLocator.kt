package com.lorrelix

/**
 * Dictionaries picked from local files (for testing a dictionary) in place of the shipped ones,
 * by language.
 */
class DictResourceLocator {
    companion object {
        private val localDictPaths = mutableMapOf<String, String>()
        private var localDictEnabled = false

        fun isLocalDict(language: String?): Boolean = localDictEnabled && localDictPaths.containsKey(language)

        fun getLocalDictPath(language: String?): String? = localDictPaths[language]
    }
}
