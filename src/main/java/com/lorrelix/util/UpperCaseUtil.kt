@file:JvmName("UpperCaseUtil")

package com.lorrelix.util

fun CharSequence.capitalizeWords(keyboardGroup: Int): CharSequence {
    // Always true, so text starts at a word boundary and every non-letter opens a new word.
    val isAllowCapitalize = true
    val chars = toString().toCharArray()
    // True while the next letter starts a word. Tracing "3rd a-b": '3' sets it, 'r' becomes 'R',
    // '-' resets it, giving "3Rd A-B".
    var last = isAllowCapitalize
    val result = chars.map {
        var it = it
        when {
            // An uppercase letter at a word start is kept and ends the word start, so "mcDonald"
            // becomes "McDonald".
            Character.isUpperCase(it) -> {
                last = false
            }
            Character.isLowerCase(it) -> {
                if (last) {
                    it = when (it) {
                        // groups 30, 14 and 38 use Turkish dotted/dotless i casing
                        'i' -> if (keyboardGroup == 30 || keyboardGroup == 14 || keyboardGroup == 38) 'İ' else Character.toUpperCase(it)
                        'ß' -> 'ẞ'
                        else -> Character.toUpperCase(it)
                    }
                }
                last = false
            }
            else -> last = isAllowCapitalize//分割单词标识（空格等）
        }
        it
    }
    return String(result.toCharArray())
}

fun CharSequence.toLowerCaseTr(keyboardGroup: Int = -1): CharSequence {
    // Group -1 uses Kotlin's locale-independent lowercase.
    if (keyboardGroup == -1) return toString().lowercase()
    if ((keyboardGroup == 30 || keyboardGroup == 14 || keyboardGroup == 38)
        && (contains('I') || contains('İ'))
    ) {
        val chars = toString().toCharArray()
        val result = chars.map {
            when (it) {
                'I' -> 'ı'
                'İ' -> 'i'
                else -> Character.toLowerCase(it)
            }
        }
        return String(result.toCharArray())
    } else {
        return toString().lowercase()
    }
}

fun CharSequence.toUpperCaseTr(keyboardGroup: Int = -1): CharSequence {
    if (keyboardGroup == -1) {
        // Only a lone "ß" becomes "ẞ"; in longer text uppercase() expands ß, so "straße" becomes
        // "STRASSE".
        return if (toString() == "ß") "ẞ"
        else toString().uppercase()
    }
    // With a Turkish-style group, per-character mapping keeps the length, so "straße" becomes
    // "STRAẞE" and "istanbul" becomes "İSTANBUL".
    if ((keyboardGroup == 30 || keyboardGroup == 38 || keyboardGroup == 14)
        && (contains('i') || contains("ß"))
    ) {
        val chars = toString().toCharArray()
        val result = chars.map {
            when (it) {
                'i' -> 'İ'
                'ß' -> 'ẞ'
                else -> Character.toUpperCase(it)
            }
        }
        return String(result.toCharArray())
    } else {
        return toString().uppercase()
    }
}
