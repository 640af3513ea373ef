/*
 * Checks the global keyboard configuration at runtime and throws IllegalArgumentException on the
 * first inconsistency. Every global keyboard is compared with every other, and with the offline
 * configs built by ArabicKeyboardHelper, for distinct imeCode, id and dictionary. It also checks
 * that a keyboard declaring symbol keyboards has a group in GlobalLangHelper.keyboardGroups
 * holding the matching symbol ids.
 */
package com.lorrelix.ime.lang

import app.keyboard.language.ArabicKeyboardHelper
import com.lorrelix.keyboard.config.KeyboardApp
import com.lorrelix.keyboard.config.KeyboardConfig

class GlobalCheckForDebug {
    private fun checkPairUnique(keyboardA: KeyboardConfig, keyboardB: KeyboardConfig) {
        // The nested loop pairs each keyboard with itself, so equal configs are skipped rather
        // than reported as duplicates.
        if (keyboardA == keyboardB) return
        if (keyboardA.getImeCode() == keyboardB.getImeCode()) {
            throw IllegalArgumentException("imeCode 重复")
        }
        if (keyboardA.getId() == keyboardB.getId()) {
            throw IllegalArgumentException("id 重复")
        }
        // Two keyboards whose dictionaries are both null also compare equal here and throw.
        if (keyboardA.getDictionary() == keyboardB.getDictionary()) {
            throw IllegalArgumentException("locale 重复")
        }
    }

    private fun checkSymbolKeyboards(globalKeyboard: KeyboardConfig) {
        if (globalKeyboard.hasSymbolA() || globalKeyboard.hasSymbolB()) {
            // Groups are looked up by the keyboard's own id, so a keyboard needing either symbol
            // keyboard fails when no group is registered under that id.
            val keyboards = GlobalLangHelper.keyboardGroups[globalKeyboard.getId()]
                ?: throw IllegalArgumentException("未找到对应符号键盘")

            if (globalKeyboard.hasSymbolA()) {
                // The scan does not stop early and only records whether any entry carries the
                // expected id.
                var found = false
                for (keyboard in keyboards) {
                    if (keyboard.getId() == "symbolAGlobal") {
                        found = true
                    }
                }

                if (!found) {
                    throw IllegalArgumentException("未找到对应符号A键盘")
                }
            }

            if (globalKeyboard.hasSymbolB()) {
                var found = false
                for (keyboard in keyboards) {
                    if (keyboard.getId() == "symbolBGlobal") {
                        found = true
                    }
                }
                if (!found) {
                    throw IllegalArgumentException("未找到对应符号B键盘")
                }
            }
        }
    }

    fun checkAllKeyboards() {
        val globalKeyboards = GlobalLangHelper.globalKeyboards
        val orig = ArabicKeyboardHelper.buildKeyboardConfigs(KeyboardApp.sKeyboardApp)

        // Each unordered pair is checked twice, once in each order, which does not change the
        // outcome.
        for (keyboardA in globalKeyboards) {
            for (key in globalKeyboards) {
                checkPairUnique(keyboardA, key)
            }
            // A null result skips this comparison. Online configs from that list are skipped as
            // well.
            if (orig != null) {
                for (key in orig) {
                    if (!key.isOnline()) {
                        checkPairUnique(keyboardA, key)
                    }
                }
            }
            checkSymbolKeyboards(keyboardA)
        }
    }
}
