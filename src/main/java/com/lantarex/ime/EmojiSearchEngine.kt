/*
 * Wraps a native emoji search library behind one shared instance. The constructor loads two native
 * libraries and starts the native engine. loadDictionaries then hands three asset dictionaries and
 * a user dictionary to native code, and the other methods forward queries, results and resets. The
 * loaded flag gates reset, clear and updateCorrectFlag, and reset clears that flag so the next
 * loadDictionaries call loads everything again.
 */
package com.lantarex.ime

import com.facebook.device.yearclass.YearClass
import com.getkeepsafe.relinker.ReLinker
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.ime.t9.T9Manager
import com.lorrelix.util.Logger


class EmojiSearchEngine private constructor() {
    private val TAG = "EmojiSearchEngine"
    private var retryCount = 5
    private var loaded = false
    private var initState = 0
    fun getResult(index: Int): String? {
        return nativeGetResult(index)
    }
    fun getResultsCount(): Int {
        return nativeGetResultsCount()
    }

    /**
     * Runs after the property initializers above, so retryCount, loaded and initState hold their
     * start values when initEngine runs. If the platform loader throws UnsatisfiedLinkError, both
     * libraries are loaded again in the same order through ReLinker with the app context.
     */
    init {
        try {
            System.loadLibrary("fst")
            System.loadLibrary("ime_emoji_search")
        } catch (e: UnsatisfiedLinkError) {
            ReLinker.loadLibrary(BaseApp.appContext, "fst")
            ReLinker.loadLibrary(BaseApp.appContext, "ime_emoji_search")
        }
        initEngine()
    }

    private fun initEngine() {
        // Makes up to five attempts, and only a result of -2 causes another one. Example: results
        // -2, -2, 0 stop after the third call, with retryCount at 2 and initState at 0.
        for (i in 0 until 5) {
            initState = nativeInitEngine()
            --retryCount
            if (initState != -2) {
                break
            }
        }
        // Reached only when all five attempts ran, which needs the first four to return -2; the
        // fifth result is then replaced by 0.
        if (retryCount <= 0) {
            initState = 0
        }
    }

    private fun goBack(): Boolean {
        return nativeBack()
    }

    /**
     * Returns at once after a full successful load, until reset clears the flag.
     */
    fun loadDictionaries() {
        if (loaded) return
        val fdLoaded: Boolean
        val ngramFdLoaded: Boolean
        val userDictLoaded: Boolean
        val w2e: Boolean
        // openFd gives a descriptor plus the asset's offset and length inside the APK, so the
        // asset must be stored uncompressed. Native code receives all three values, and each
        // AssetFileDescriptor is closed right after its call returns.
        val afd = BaseApp.appContext.assets.openFd("emoji_1gram.png")
        fdLoaded = nativeLoadDictFd(afd.parcelFileDescriptor.fd, afd.startOffset, afd.length)
        afd.close()
        val nfd = BaseApp.appContext.assets.openFd("emoji_23gram.png")
        ngramFdLoaded = nativeLoadNgramDictFd(nfd.parcelFileDescriptor.fd, nfd.startOffset, nfd.length)
        nfd.close()
        // The user dictionary result is only logged and does not count toward the loaded flag.
        userDictLoaded = nativeLoadUserDict("default")
        val wafd = BaseApp.appContext.assets.openFd("emoji.w2e.png")
        w2e = nativeLoadWord2EmojiFd(wafd.parcelFileDescriptor.fd, wafd.startOffset, wafd.length)
        wafd.close()
        // If any of the three asset loads fails, loaded stays false, so a later call opens and
        // loads all three again.
        loaded = fdLoaded && ngramFdLoaded && w2e
        Logger.debug(TAG, "$fdLoaded,$ngramFdLoaded,$userDictLoaded,$w2e")
    }

    private external fun nativeLoadWord2EmojiFd(fd: Int, offset: Long, length: Long): Boolean

    fun prepareResults() {
        nativePrepareResults()
    }

    fun process(mainKey: String, neighborKey: Array<String>, penalty: IntArray) {
        nativeProcess(mainKey, neighborKey, penalty)
    }

    fun reset() {
        if (loaded) {
            nativeReset()
            loaded = false;
        }
    }

    /**
     * Unlike reset, clear leaves loaded set, so the dictionaries need no reload.
     */
    fun clear() {
        if (loaded) {
            nativeClear()
        }
    }

    /**
     * Skipped until dictionaries are loaded. The T9 setting, the stored IS_T9_TIMEOUT preference
     * and the device year class pick the branch, and each branch assigns both values before the
     * single native call.
     */
    fun updateCorrectFlag() {
        if (loaded.not()) {
            return
        }
        val noEditDis: Int
        val wrongEditDis: Int
        if (T9Manager.getInstance().isT9Enabled()) {
            val ext = PrefsUtils.getBoolean("IS_T9_TIMEOUT", false)
            if (YearClass.get(BaseApp.appContext) <= 2013 || ext) {
                noEditDis = 112
                wrongEditDis = noEditDis
            } else {
                noEditDis = 112
                wrongEditDis = 112
            }
        } else {
            noEditDis = 112
            wrongEditDis = 112
        }
        nativeSetCorrectFlag(noEditDis, wrongEditDis)
    }

    private external fun nativePrepareResults(): Boolean
    private external fun nativeProcess(mainKey: String, neighborKey: Array<String>, penalty: IntArray): Boolean
    private external fun nativeReset(): Boolean
    private external fun nativeBack(): Boolean
    private external fun nativeClear(): Boolean
    private external fun nativeLoadDict(dict: String?): Boolean
    private external fun nativeLoadDictFd(fd: Int, offset: Long, length: Long): Boolean
    private external fun nativeLoadNgramDictFd(fd: Int, offset: Long, length: Long): Boolean
    private external fun nativeLoadNgramDict(dict: String?): Boolean
    private external fun nativeLoadUserDict(dict: String?): Boolean
    private external fun nativeGetResult(index: Int): String?
    private external fun nativeInitEngine(): Int
    private external fun nativeGetResultsCount(): Int
    private external fun nativeGetState(): Int
    private external fun nativeSetCorrectFlag(noEditDis: Int, wrongEditDis: Int): Int

    companion object {
        /**
         * Created on the first getInstance call, which therefore pays for loading the libraries
         * and running initEngine.
         */
        private var instance: EmojiSearchEngine? = null
        @JvmStatic
        fun getInstance(): EmojiSearchEngine {
            if (instance == null) {
                instance = EmojiSearchEngine()
            }
            return instance!!
        }
    }
}
