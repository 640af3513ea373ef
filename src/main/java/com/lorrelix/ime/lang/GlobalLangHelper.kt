/*
 * Keeps the global keyboard list, the symbol keyboard groups keyed by keyboard id, and the current
 * selection, whose id is saved in prefs on every assignment. reloadKeyboards rebuilds the list
 * through LanguageKeyboardFactory, restores the saved selection and then refreshes download flags
 * by checking dictionary files on disk. The selection and lookup helpers match keyboards by
 * imeCode, id or dictionary, and per-name online version numbers are stored in prefs.
 */
package com.lorrelix.ime.lang

import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.ime.cursor.ImeFeatureChecks
import com.lorrelix.keyboard.config.KeyboardApp
import com.lorrelix.keyboard.config.KeyboardConfig
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.OnlineDictUtils
import java.io.File

object GlobalLangHelper {
    private const val CURRENT_KEYBOARD_KEY = "CURRENT_GLOBAL_KEYBOARD"

    /**
     * Filled only by reloadKeyboards, so it is empty and every lookup misses until that runs.
     */
    val globalKeyboards = mutableListOf<KeyboardConfig>()
    /**
     * Keys are global keyboard ids. checkSymbolKeyboards expects the entries to carry the ids
     * symbolAGlobal and symbolBGlobal.
     */
    val keyboardGroups: MutableMap<String, List<KeyboardConfig>> = mutableMapOf()
    /**
     * Starts as a config built with no fields set. The setter persists the id on every assignment,
     * including the restore in reloadKeyboards.
     */
    var currentKeyboard: KeyboardConfig = KeyboardConfig.builder().build()
        set(value) {
            field = value
            PrefsUtils.putString(CURRENT_KEYBOARD_KEY, value.getId())
        }

    init {
        // The Persian group has only a symbol A keyboard, while the Chinese group has both A and
        // B.
        keyboardGroups["global_persian"] = listOf(
            KeyboardConfig.builder().id("symbolAGlobal").name("symbolA").symbol(true).xml(
                R.xml.iran_symbol_a).build()
        )

        keyboardGroups["global_chinese"] = listOf(
            KeyboardConfig.builder().id("symbolAGlobal").name("symbolANormal").symbol(true).xml(R.xml.global_symbol_cn).build(),
            KeyboardConfig.builder().id("symbolBGlobal").name("symbolB").symbol(true).xml(R.xml.global_symbol_cn_b).build()
        )
    }

    /**
     * The loop does not break, so the last keyboard with imeCode 2 wins. With no match, the
     * selection stays unchanged.
     */
    fun selectKeyboardTypeTwo() {
        for (keyboard in globalKeyboards) {
            if (2 == keyboard.getImeCode()) {
                currentKeyboard = keyboard
            }
        }
    }

    /**
     * Follows the same last-match rule as selectKeyboardTypeTwo, for imeCode 6.
     */
    fun selectKeyboardTypeSix() {
        for (keyboard in globalKeyboards) {
            if (6 == keyboard.getImeCode()) {
                currentKeyboard = keyboard
            }
        }
    }

    /**
     * Unlike the select methods, this returns the first match, or null when no keyboard has that
     * type.
     */
    fun getKeyboardIdByType(keyboardType: Int): String? {
        for (keyboard in globalKeyboards) {
            if (keyboardType == keyboard.getImeCode()) {
                return keyboard.getId()
            }
        }
        return null
    }

    fun getOnlineVersion(name: String): Int {
        // The key is the name followed by OnlineVer, so "global_chinese" reads
        // "global_chineseOnlineVer". It yields -1 when nothing has been stored.
        return PrefsUtils.getInt(BaseApp.sContext, "${name}OnlineVer", -1)
    }

    fun reloadKeyboards(resEnabled: Boolean) {
        this.globalKeyboards.clear()
        // The add order fixes the list order, which decides which match the last-match selection
        // loops keep.
        val keyboardFactory = LanguageKeyboardFactory(resEnabled)
        this.globalKeyboards.add(keyboardFactory.create(32))
        this.globalKeyboards.add(keyboardFactory.create(30))
        this.globalKeyboards.add(keyboardFactory.create(33))
        this.globalKeyboards.add(keyboardFactory.create(39))
        this.globalKeyboards.add(keyboardFactory.create(35))
        this.globalKeyboards.add(keyboardFactory.create(37))
        this.globalKeyboards.add(keyboardFactory.create(34))
        this.globalKeyboards.add(keyboardFactory.create(40))
        // If the stored id matches none of the rebuilt keyboards, currentKeyboard keeps its
        // previous object.
        val lastId = PrefsUtils.getString(CURRENT_KEYBOARD_KEY, "")
        for (globalKeyboard in this.globalKeyboards) {
            if (lastId == globalKeyboard.getId()) {
                currentKeyboard = globalKeyboard
            }
        }
        // Called without an argument, so only online keyboards that need a download get their
        // flags recomputed.
        refreshDownloadState()
    }

    /**
     * Types 2, 30 and 38 share the type-2 check, and 35, 36 and 37 share the type-35 check. Any
     * other type, including 39 and 40 built in reloadKeyboards, reports nothing supported.
     */
    fun isSupportedFeature(keyboardType: Int, featureCode: Int): Boolean {
        return when (keyboardType) {
            2 -> ImeFeatureChecks.supportedByType2(featureCode)
            30 -> ImeFeatureChecks.supportedByType2(featureCode)
            31 -> ImeFeatureChecks.supportedByType31(featureCode)
            32 -> ImeFeatureChecks.supportedByType32(featureCode)
            33 -> ImeFeatureChecks.supportedByType33(featureCode)
            34 -> ImeFeatureChecks.supportedByType34(featureCode)
            35 -> ImeFeatureChecks.supportedByType35(featureCode)
            36 -> ImeFeatureChecks.supportedByType35(featureCode)
            37 -> ImeFeatureChecks.supportedByType35(featureCode)
            38 -> ImeFeatureChecks.supportedByType2(featureCode)
            else -> false
        }
    }

    fun isCurrentKeyboardType(type: Int): Boolean {
        return type == currentKeyboard.getImeCode()
    }

    fun isCurrentLocale(locale: String): Boolean {
        return locale == currentKeyboard.getDictionary()
    }

    fun isCurrentTypeEnabled(type: Int): Boolean {
        // Requires both a matching imeCode and the current keyboard's downloaded flag.
        return type == currentKeyboard.getImeCode() && currentKeyboard.isDownloaded()
    }

    fun selectKeyboardById(id: String?) {
        for (keyboard in globalKeyboards) {
            if (id == keyboard.getId()) {
                currentKeyboard = keyboard
            }
        }
    }

    /**
     * Only clears the flag for keyboards whose dictionary is listed. A later refreshDownloadState
     * can set it again from the files on disk.
     */
    fun disableLocales(nameList: List<String>) {
        for (globalKeyboard in globalKeyboards) {
            if (nameList.contains(globalKeyboard.getDictionary())) {
                globalKeyboard.setDownloaded(false)
            }
        }
    }

    /**
     * With an argument, that keyboard is checked whatever its online or need-download state.
     * Without one, only online keyboards in globalKeyboards that need a download are checked. A
     * null dictionary leaves the flag untouched in both branches.
     */
    fun refreshDownloadState(keyboard: KeyboardConfig? = null) {
        if (keyboard != null) {
            if (keyboard.isMultiFileDict()) {
                keyboard.getDictionary()?.let {
                    // The Chinese dictionary counts as present only when all three .bin files
                    // exist. Other multi-file dictionaries need two files, so "global_persian"
                    // needs global_persian.png and global_persian_gram.png.
                    if (keyboard.getDictionary() == "global_chinese") {
                        val mappingPath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, "global_chinese_mapping.bin")
                        val cubePath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, "global_chinese_cube.bin")
                        val symbolPath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, "global_chinese_symbol.bin")
                        val localDicExists =
                            File(mappingPath).exists() && File(cubePath).exists() && File(symbolPath).exists()
                        keyboard.setDownloaded(localDicExists)
                    } else {
                        val localFilePath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, keyboard.getDictionary() + ".png")
                        val symbolPath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, keyboard.getDictionary() + "_gram.png")
                        val localDicExists = File(localFilePath).exists() && File(symbolPath).exists()
                        keyboard.setDownloaded(localDicExists)
                    }
                }
            } else {
                keyboard.getDictionary()?.let {
                    // A single-file dictionary's path is built from the dictionary name itself.
                    val localFilePath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, it)
                    val localDicExists = File(localFilePath).exists()
                    keyboard.setDownloaded(localDicExists)
                }
            }
            return
        }
        val needDownloadKeyboardList = mutableListOf<KeyboardConfig>()
        for (globalKeyboard in globalKeyboards) {
            if (globalKeyboard.isOnline() && globalKeyboard.isNeedDownload()) {
                needDownloadKeyboardList.add(globalKeyboard)
            }
        }
        // Applies the same file rules as the single-keyboard branch above to each collected
        // keyboard.
        for (k in needDownloadKeyboardList) {
            if (k.isMultiFileDict()) {
                k.getDictionary()?.let {
                    if (k.getDictionary() == "global_chinese") {
                        val mappingPath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, "global_chinese_mapping.bin")
                        val cubePath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, "global_chinese_cube.bin")
                        val symbolPath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, "global_chinese_symbol.bin")
                        val localDicExists =
                            File(mappingPath).exists() && File(cubePath).exists() && File(symbolPath).exists()
                        k.setDownloaded(localDicExists)
                    } else {
                        val localFilePath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, k.getDictionary() + ".png")
                        val symbolPath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, k.getDictionary() + "_gram.png")
                        val localDicExists = File(localFilePath).exists() && File(symbolPath).exists()
                        k.setDownloaded(localDicExists)
                    }
                }
            } else {
                k.getDictionary()?.let {
                    val localFilePath = OnlineDictUtils.getOnlineDictPath(KeyboardApp.sKeyboardApp, it)
                    val localDicExists = File(localFilePath).exists()
                    k.setDownloaded(localDicExists)
                }
            }

        }
    }

    /**
     * Writes the key that getOnlineVersion reads.
     */
    fun setOnlineVersion(name: String, ver: Int) {
        PrefsUtils.putInt(BaseApp.sContext, "${name}OnlineVer", ver)
    }
}
