/*
 * Wraps a native input-method library behind the EngineFlags.InputEngine interface as one shared
 * instance, whose language is replaced on every getInstance call. prepareForKeyboard raises the
 * busy flag and queues loadLanguageResources on TaskRunner. That sets the native language code and
 * loads the main and n-gram dictionaries from a local path, a downloaded online dictionary or app
 * assets. The emoji, user and custom dictionaries follow, and each is skipped unless the main load
 * succeeded. Key, slide and candidate calls forward to the native side and read results by index.
 * Many of them return an empty, zero or -1 answer while busy is set or dictLoaded is false.
 */
package com.lantarex.ime;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import com.facebook.device.yearclass.YearClass;
import com.getkeepsafe.relinker.ReLinker;
import com.lorrelix.DictResourceLocator;
import com.lorrelix.api.model.ResourceLoadEvent;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.ime.enfr.EnFrLayoutConfig;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.ime.t9.T9Manager;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.keyboard.slide.SlideManager;
import com.lorrelix.keyboard.slide.SlideState;
import com.lorrelix.setting.EmojiRecSettings;
import com.lorrelix.util.DictPathUtils;
import com.lorrelix.util.Logger;
import com.lorrelix.util.OnlineDictUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every native method is static, so all state the native side keeps is shared process-wide. The
 * Java fields here only gate calls and remember load outcomes for the single instance.
 */
public class Engine implements EngineFlags.InputEngine {
    private static final String LOG_TAG = "NewEngine";
    /**
     * Added to the language name to form the asset or online file name of the main dictionary,
     * and, after NGRAM_SUFFIX, of the n-gram dictionary. For french, these are french.png and
     * french_gram.png.
     */
    private static final String DICT_FILE_SUFFIX = ".png";
    private static final String NGRAM_SUFFIX = "_gram";
    private static final String USER_DICT_SUFFIX = ".2bin";
    private static final String TEMP_SUFFIX = ".temp";

    public static final int INVALID_VALUE = -1;
    /**
     * Holds the code from the last constructor attempt at native initialisation, or 0 when every
     * attempt returned -2.
     */
    public static int initResult = 0;
    public static boolean debugEnabled;

    private static Engine instance = null;

    static {
        try {
            // Both libraries must load before any native method below is called. If the plain
            // system load throws UnsatisfiedLinkError, ReLinker retries both, which needs
            // BaseApp.appContext to be set by the time this class is first used.
            System.loadLibrary("fst");
            System.loadLibrary("ime_common");
        } catch (UnsatisfiedLinkError e) {
            ReLinker.loadLibrary(BaseApp.appContext, "fst");
            ReLinker.loadLibrary(BaseApp.appContext, "ime_common");
        }
    }

    private String emojiDictPath = null;
    /**
     * Set by loadUserDict to filesDir/<language>.2bin and read by saveUserDictionary, which saves
     * nothing while it is still null or empty.
     */
    private volatile String userDictPath = null;
    /**
     * The flags are volatile because they are written inside tasks handed to TaskRunner and read
     * by the public methods. dictLoaded is true only when both the main and n-gram dictionaries
     * loaded. busy makes most entry points return early. resetting blocks addHistory while
     * resetEngine runs.
     */
    private volatile boolean arabicLoaded, englishLoaded, extraLoadFlag, extraSaveFlag, extraSyncFlag, extraInitFlag,
            frenchLoaded, otherLanguageLoaded, dictLoaded, busy, userDictLoaded, resetting;
    /**
     * Holds the name passed to setLanguage, with arabic rewritten to arabicNodot when the no-dot
     * layout is enabled. It is used to build file names, preference keys and the native language
     * code.
     */
    private volatile String language = null;
    /**
     * Raw map from a one-character key string to the char[] of that key's neighbour codes, filled
     * by putKeyCodes and storeKeyCodes. The readers cast each value to char[], so any other value
     * type throws ClassCastException.
     */
    public Map keyCodesMap = new HashMap();
    /**
     * Counts down once per constructor attempt. If the second attempt returns something other than
     * -2, it ends at 3.
     */
    private int initAttemptsLeft = 5;
    /**
     * Counts failed custom-dictionary symbol checks across all calls on this instance and is never
     * reset. Because the test is greater than 3, the file is deleted from the fourth failure
     * onwards.
     */
    private int failedCustomDictCount;

    private Engine() {
        int code = 0;
        // Retries native initialisation up to five times, but only while it returns -2. Any other
        // code, success or not, ends the loop at once.
        for (int i = 0; i < 5; i++) {
            code = nativeInitEngine();
            initResult = code;
            initAttemptsLeft--;
            if (code != -2)
                break;
        }

        // When every attempt returned -2, initResult is forced to 0 and the result is reported
        // as an exception.
        if (code == -2) {
            initResult = 0;
            new EventTracker(BaseApp.appContext).setEvent("initEngine").addArgument("init", "exception").report();
        } else {
            new EventTracker(BaseApp.appContext).setEvent("initEngine").addArgument("init", "" + code).report();
            // A nonzero code that is not -2 was already reported above. This extra event is sent
            // only for that failure case.
            if (code != 0) {
                new EventTracker(BaseApp.appContext).setEvent("initEngineDetail").addArgument("pkg", "com.example.softkeyboard.sa").report();
            }
        }
    }

    private boolean needsIndexRebuild(String language) {
        // True unless the stored <language>_Index marker equals 573. The marker is written only
        // after the old index file is actually deleted in loadDictionaries.
        return PrefsUtils.getInt(BaseApp.appContext, language + "_Index", 0) != 573;
    }

    /**
     * Reports whether the engine should run for the current language. arabic, english and french
     * each have their own EngineFlags switch, and a name matching the current global locale uses
     * the global switch. Any other name, arabicNodot included unless it matches that locale,
     * counts as enabled.
     */
    private boolean isLanguageEnabled() {
        if ("arabic".equals(language)) {
            return EngineFlags.ARABIC_ENABLED;
        } else if ("english".equals(language)) {
            return EngineFlags.ENGLISH_ENABLED;
        } else if ("french".equals(language)) {
            return EngineFlags.FRENCH_ENABLED;
        } else if (GlobalLangHelper.INSTANCE.isCurrentLocale(language)) {
            return EngineFlags.GLOBAL_ENABLED;
        }
        return true;
    }

    /**
     * Runs as a TaskRunner task from loadCustomDictAsync and needs the main dictionary loaded. The
     * path comes from DictPathUtils, and an empty path means nothing to load. A right value of 2
     * passes symbol 75 to the native calls, and any other value passes -1.
     */
    private void loadCustomDict(int right, int imeCode) {
        if (!dictLoaded) return;
        String customDict;
        int payTag = -1;
        if (right == 2) {
            payTag = 75;
        }
        customDict = DictPathUtils.getCustomDictPath(imeCode, right);
        if (!TextUtils.isEmpty(customDict)) {
            if (dictLoaded) {
                // imeCode + right is integer addition done before the text is joined. imeCode 3
                // and right 2 therefore give the key 5CustomDict, and imeCode 4 with right 1 gives
                // the same key.
                if (PrefsUtils.getInt(BaseApp.appContext, imeCode
                        + right + "CustomDict", 0) != 573) {
                    if (nativeCheckAndUpdateMoreDictSymbol(customDict, right + "", payTag) == -1) {
                        failedCustomDictCount++;
                        if (failedCustomDictCount > 3) {
                            File file = new File(customDict);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    // The marker is written whether or not the check succeeded. The symbol check
                    // therefore runs at most once per key, and later calls go straight to loading.
                    PrefsUtils.setInt(BaseApp.appContext,
                            imeCode + right
                                    + "CustomDict", 573);
                }
                // The native load runs inside the log call, so it happens even when debug output
                // is off. Its boolean result is used only in the message.
                Logger.debug(LOG_TAG, "custom dict = " + nativeLoadMoreDict(customDict, right + "", payTag) + " ; " + imeCode + " ; " + right);
            }
        }

    }

    private void clearBusyFlag() {
        busy = false;
    }

    private static void postResourceLoadEvent() {
        EventBus.getDefault().post(new ResourceLoadEvent());
    }

    private void loadLanguageResources(Context cx, KeyboardConfig config) {
        // The language code has to reach the native side before any dictionary loads. Emoji, user
        // and custom dictionary loading return early unless loadDictionaries set dictLoaded, so
        // this order is required.
        nativeSetLanguageCode(getLanguageCode());
        loadDictionaries(cx, config);
        if (EmojiRecSettings.getInstance().isEmojiRecEnabled()) {
            loadEmojiDict(cx);
        }
        loadUserDict(cx);
        loadExtraResources(cx);
        // Records the outcome under the current language name. busy is not cleared here; only
        // clearBusyFlag, queued by resetBusyFlagAsync, sets it back to false.
        setLanguageLoaded(dictLoaded);
    }

    private Integer processKey(String keyCode) {
        // A key without an entry in keyCodesMap is processed alone with empty neighbour arrays.
        // Otherwise each neighbour char becomes a one-character string with weight 0. An entry a →
        // {s,q} sends neighbours [s, q] and weights [0, 0].
        char[] keyCodes = (char[]) keyCodesMap.get(keyCode);
        if (keyCodes == null) {
            nativeProcess(keyCode, new String[]{}, new int[]{});
            nativePrepareResults();
            return fetchResultsCount();
        } else {
            String[] thiskeyCodeStrings = new String[keyCodes.length];
            for (int i = 0; i < keyCodes.length; i++) {
                thiskeyCodeStrings[i] = String.valueOf(keyCodes[i]);
            }
            int[] thiskeyCodeWeight = new int[keyCodes.length];
            Arrays.fill(thiskeyCodeWeight, 0);
            nativeProcess(keyCode, thiskeyCodeStrings, thiskeyCodeWeight);
            nativePrepareResults();
            return fetchResultsCount();
        }
    }

    private Integer processKeyWithNeighbors(String mainKey, String[] neiborKeys, int[] neiborWeight) {
        // The process and prepare calls both run inside the log message's string, so both always
        // execute, process first. Their results are only logged, and the returned count comes from
        // nativeGetResultsCount.
        Logger.debug(LOG_TAG, "process, prepare Result = " + nativeProcess(mainKey, neiborKeys, neiborWeight) + "; " + prepareResults());
        return fetchResultsCount();
    }

    private void resetEngine() {
        if (!dictLoaded) return;
        // resetting stays true while the user dictionary is saved and the native state is reset,
        // so addHistory calls arriving in that window do nothing. The user dictionary is written
        // before nativeReset so learned words are kept.
        resetting = true;
        saveUserDictionary();
        setLanguageLoaded(false);
        nativeReset();
        dictLoaded = false;
        resetting = false;
    }

    private static void applyKeyboardPoints(String[] keyId, int[] xPoints, double[] yPoints) {
        nativeSetKeyboardPoints(keyId, xPoints, yPoints);
    }

    private void loadEmojiDict(Context cx) {
        // The path is set before the dictLoaded check, so it is updated even when nothing loads.
        // Only the exact name arabic loads an emoji file, so arabicNodot loads none.
        emojiDictPath = language + ".w2e28.png";
        if (!dictLoaded) return;


        AssetFileDescriptor afd = null;
        try {
            if ("arabic".equals(language)) {
                afd = cx.getAssets().openFd(emojiDictPath);
                // The native side reads the file through the asset's descriptor, start offset and
                // length. The descriptor is closed in finally whether loading succeeded or threw.
                boolean succ = nativeLoadWord2EmojiFd(afd.getParcelFileDescriptor()
                        .getFd(), afd.getStartOffset(), afd.getLength());
                Logger.debug(LOG_TAG, "load Emoji Dict = " + emojiDictPath
                        + succ);
            }
        } catch (Exception e) {
            Logger.errorWithException(LOG_TAG,
                    "Failed to load" + emojiDictPath, e);
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void loadExtraResources(Context cx) {
    }

    /**
     * Calls native initialisation once more, without the retries, the initResult update or the
     * events the constructor performs.
     */
    public static void initNativeEngine() {
        nativeInitEngine();
    }

    /**
     * Static pass-throughs that return the native conversion code unchanged. They work on explicit
     * paths and do not touch the instance's language or flags.
     */
    public static int convertUserDict(String newDictPath, String[] oldDictPaths, String[] newDictPaths, String language) {
        return nativeConvertUserDict(newDictPath, oldDictPaths, newDictPaths, language);
    }

    public static int convertUserDictFromFd(int fd, long offset, long length, String newMainDictIndex, String[] oldDictPaths, String[] newDictPaths, String language) {
        return nativeConvertUserDictFd(fd, offset, length, newMainDictIndex, oldDictPaths, newDictPaths, language);
    }

    private boolean prepareResults() {
        return nativePrepareResults();
    }

    private void setLanguage(String newLanguage) {
        // Picks the no-dot name only for arabic, and only while EnFrLayoutConfig reports the
        // no-dot option as on when this runs. Later changes to that option take effect on the next
        // getInstance call.
        if ("arabic".equals(newLanguage) && EnFrLayoutConfig.getInstance().isNoDotEnabled()) {
            this.language = "arabicNodot";
        } else {
            this.language = newLanguage;
        }
    }

    private void saveDictLength(String language, long length) {
        // Stores the main dictionary asset length under a key that is just the language name.
        PrefsUtils.putLong(language,
                length);
    }

    /**
     * Only arabic, english and french have their own flags here. Any other name sets
     * otherLanguageLoaded, which isLanguageLoaded returns for such names.
     */
    private void setLanguageLoaded(boolean dictLoaded) {
        // With the no-dot option on, the stored name is arabicNodot, so a load or reset in that
        // case sets otherLanguageLoaded rather than arabicLoaded.
        if ("arabic".equals(language)) {
            arabicLoaded = dictLoaded;
        } else if ("english".equals(language)) {
            englishLoaded = dictLoaded;
        } else if ("french".equals(language)) {
            frenchLoaded = dictLoaded;
        } else {
            otherLanguageLoaded = dictLoaded;
        }
    }

    private boolean handleBackspace() {
        return nativeBack();
    }

    private void cleanOnlineDictUpdate(String language) {
        try {
            // A pending update lives at filesDir/temp/onlineDict/update_<language>. When it is
            // absent nothing is touched, and any exception is swallowed so dictionary loading can
            // go on.
            String path = BaseApp.appContext.getFilesDir() + "/temp/onlineDict/update_" + language;
            File update = new File(path);
            if (!update.exists()) return;
            String onlineDictDirPath = OnlineDictUtils.getOnlineDictDir(BaseApp.appContext).getAbsolutePath();
            // The update file is removed only after a successful copy into the online dictionary
            // directory. The <language>.png.index file there is deleted either way once an update
            // was found.
            if (FileCopyUtils.copy(update.getAbsolutePath(), onlineDictDirPath)) {
                update.delete();
            }
            String dictPath = onlineDictDirPath + "/" + language + DICT_FILE_SUFFIX + ".index";
            File dict = new File(dictPath);
            if (dict.exists()) {
                dict.delete();
            }
        } catch (Exception ignore) {

        }
    }

    private void replaceUserDictFile(File temp, File dictFile) {
        // The old file is deleted before the rename. If renaming the temporary file fails, the
        // dictionary is written straight to userDictPath so the file is not left missing.
        if (dictFile.exists()) {
            dictFile.delete();
        }
        if (!temp.renameTo(dictFile)) {
            nativeSaveUserDict(userDictPath);
        }
    }

    /** The engine of the language in use, or null before any keyboard asked for one. */
    static Engine current() {
        return instance;
    }

    /**
     * Creates the shared instance on first use, which runs native initialisation. Every call,
     * including the first, sets the language on that same instance.
     */
    public static Engine getInstance(String language) {
        if (instance == null) {
            instance = new Engine();
        }
        instance.setLanguage(language);
        return instance;
    }

    private int fetchResultsCount() {
        return nativeGetResultsCount();
    }

    @Override
    public int slideProcess(String codeStr, char[] slidePoints, short[] slidePointsWeight, int candidateMode) {
        // While busy, no slide is processed and 0 is returned. Any exception below is swallowed
        // and also yields 0.
        if (isBusy()) return 0;
        try {
            boolean succ;
            // In T9 mode, slidePoints and their weights are not read. codeStr and its keyCodesMap
            // neighbours with weight 0 are processed, as a key press would be.
            if (T9Manager.getInstance().isT9Enabled()) {
                char[] keyCodes = (char[]) keyCodesMap.get(codeStr);
                if (keyCodes == null) {
                    succ = nativeSlideProcess(codeStr, new String[]{}, new int[]{});
                } else {
                    String[] neighbors = new String[keyCodes.length];
                    for (int i = 0; i < keyCodes.length; i++) {
                        neighbors[i] = String.valueOf(keyCodes[i]);
                    }
                    int[] weights = new int[keyCodes.length];
                    Arrays.fill(weights, 0);
                    succ = nativeSlideProcess(codeStr, neighbors, weights);
                }
            } else {
                int length = slidePoints.length - 1;
                if (length < 0) {
                    length = 0;
                }
                String[] neighbors = new String[length];
                List<String> codeList = new ArrayList<>();
                // The first slide point is the main code. Each later point is kept only if
                // nativeIsCodeValid accepts it, and each kept point gets weight 15. For points
                // h,e,1,l where 1 is rejected, the call gets main h, neighbours [e, l] and weights
                // [15, 15].
                for (int i = 1; i < slidePoints.length; ++i) {
                    String thisChar = String.valueOf(slidePoints[i]);
                    if (nativeIsCodeValid(thisChar)) {
                        codeList.add(thisChar);
                    }
                }
                int[] weights = new int[codeList.size()];
                Arrays.fill(weights, 15);
                String[] codeNeighbors = new String[codeList.size()];
                for (int i = 0; i < codeList.size(); ++i) {
                    codeNeighbors[i] = codeList.get(i);
                }
                // An empty slidePoints array returns 0 here, before slidePoints[0] would be read.
                if (slidePoints.length == 0) {
                    return 0;
                }
                succ = nativeSlideProcess(String.valueOf(slidePoints[0]), codeNeighbors, weights);
            }


            if (succ) {
                // A count is returned only for candidate modes 3 and 4, and only when slide
                // results were prepared. Any other mode returns 0 even after successful
                // processing.
                if (candidateMode == 3 || candidateMode == 4) {
                    succ = nativePrepareSlideResults();
                    if (succ) {
                        return nativeGetResultsCount();
                    }
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    public void clearKeyCodes(short keyCode, char[] edgeCodes) {
    }

    @Override
    public boolean canProcessSlide(final char[] slidingTracePointChars, final short[] slidingTracePointWeights, final double[] slidingTraceX) {
        return false;
    }

    @Override
    public String getLastCorrection() {
        return null;
    }

    @Override
    public void onTextChanged(char[] inputTotalChars) {
    }

    @Override
    public char[] getEmptyKeyCodes() {
        return new char[0];
    }

    @Override
    public void updateCorrectFlag() {
        if (!dictLoaded) return;
        // In T9 mode, the flag pair 119 is chosen only when YearClass reports a year above 2013
        // and IS_T9_TIMEOUT is false. A device rated 2013, or one with the timeout set, gets 112.
        // Outside T9, 119 is always used.
        if (T9Manager.getInstance().isT9Enabled()) {
            boolean timeout = PrefsUtils.getBoolean("IS_T9_TIMEOUT", false);
            int year = YearClass.get(BaseApp.appContext);
            if (year > 2013 && !timeout) {
                nativeSetCorrectFlag(119, 119);
            } else {
                nativeSetCorrectFlag(112, 112);
            }
        } else {
            nativeSetCorrectFlag(119, 119);
        }
    }

    @Override
    public int processKeys(char[] keyCodes, short[] keyCodeWeight, boolean isIncrement) {
        // Only keyCodes[0] is read, so the array must hold at least one char. keyCodeWeight and
        // isIncrement are not used.
        if (isBusy()) {
            return 0;
        }
        String mainCode = String.valueOf(keyCodes[0]);
        // A backspace returns -1 when nativeBack fails. After a successful backspace, results are
        // counted only if the native state is neither -1 nor 1; otherwise 0 is returned.
        if (("\b").equals(mainCode)) {
            if (!handleBackspace()) {
                return -1;
            }
            int state = nativeGetState();
            if (state != -1 && state != 1) {
                prepareResults();
                return fetchResultsCount();
            } else {
                return 0;
            }
        }

        // Key processing goes through TaskRunner.runSync with the value 1, and the task's Integer
        // result is cast back to int.
        return (int) TaskRunner.getInstance().runSync(1,
                () -> processKey(mainCode));
    }

    @Override
    public void saveUserDictionary() {
        if (!dictLoaded) return;
        // Nothing is written while ConvertDictUtils reports a conversion in progress, or before
        // the main dictionary loads.
        if (ConvertDictUtils.getInstance().isConverting()) {
            return;
        }
        if (!TextUtils.isEmpty(userDictPath)) {
            if (new File(userDictPath).exists()) {
                String result;
                // The load outcome from loadUserDict is reported on every save when the file
                // exists. The same outcome decides whether to go through the temporary file or to
                // write the path directly.
                if (userDictLoaded) {
                    result = "success";
                } else {
                    result = "fail";
                }
                new EventTracker(BaseApp.appContext).setEvent("UserDictLoad").addArgument(language + "result", result)
                        .addArgument("result", result).report();
                if (userDictLoaded) {
                    String tempPath = userDictPath + TEMP_SUFFIX;
                    // The native side writes to <userDictPath>.temp first, and the real file is
                    // replaced only after that write succeeds. A failed write leaves the existing
                    // dictionary in place.
                    boolean saved = nativeSaveUserDict(tempPath);
                    File temp = new File(tempPath);
                    if (saved) {
                        File dictFile = new File(userDictPath);
                        try {
                            // dictionaries of 1 MB or more are saved again in trimmed form
                            if (temp.length() > 1048575L) {
                                // The trimmed save rewrites the same temporary path. If trimming
                                // fails, the old dictionary is kept and the oversized temporary
                                // file is not moved over it.
                                if (nativeSaveUserDictWithCut(tempPath)) {
                                    replaceUserDictFile(temp, dictFile);
                                }
                            } else {
                                replaceUserDictFile(temp, dictFile);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    nativeSaveUserDict(userDictPath);
                }
            } else {
                // When no file exists yet, the native side writes one directly at userDictPath.
                nativeSaveUserDict(userDictPath);
            }
        }
    }

    @Override
    public void setKeyboardUpperCase(int mode) {
        if (isBusy()) return;
        nativeSetKeyboardUpperCase(mode);
    }

    @Override
    public boolean choose(int index) {
        if (!dictLoaded) return false;
        return nativeChoose(index);
    }

    @Override
    public int processKeysNoResult(char[] keyCodes, short[] keyCodeWeight, boolean isIncrement) {
        // Feeds the key to the native side in the same way processKey does, with weight-0
        // neighbours from keyCodesMap, but prepares no results and always returns 0.
        if (isBusy()) {
            return 0;
        }
        String mainCode = String.valueOf(keyCodes[0]);
        char[] neiborCodes = (char[]) keyCodesMap.get(mainCode);
        if (neiborCodes == null) {
            nativeProcess(mainCode, new String[]{}, new int[]{});
        } else {
            String[] neiborString = new String[neiborCodes.length];
            for (int i = 0; i < neiborCodes.length; i++) {
                neiborString[i] = String.valueOf(neiborCodes[i]);
            }
            int[] neiborWeight = new int[neiborCodes.length];
            Arrays.fill(neiborWeight, 0);
            nativeProcess(mainCode, neiborString, neiborWeight);
        }
        return 0;
    }

    @Override
    public boolean supportsSpellCheck() {
        return false;
    }

    @Override
    public void prepareForKeyboard(Context cx, KeyboardConfig config) {
        // Loading is skipped only when the language is disabled, slide input is off and the config
        // does not require the engine. The busy flag is raised before the task is queued, so input
        // calls are refused until resetBusyFlagAsync clears it.
        if (!isLanguageEnabled() && !SlideManager.getInstance().isSlideEnabled() && !config.isEngineRequired()) {
            return;
        }
        busy = true;
        Runnable task = () -> {
            loadLanguageResources(cx, config);
        };
        TaskRunner.getInstance().execute(task);
    }

    @Override
    public boolean isSuggestionShown() {
        return false;
    }

    @Override
    public int getSuggestionOffset() {
        return 0;
    }

    @Override
    public void notifyResourcesLoaded() {
        // The ResourceLoadEvent is posted on the EventBus default bus from a TaskRunner task
        // rather than on the caller's thread.
        TaskRunner.getInstance().execute(Engine::postResourceLoadEvent);
    }

    @Override
    public void putKeyCodes(short key, char[] edgeCodes) {
        // The short key is cast to a char and stored as a one-character string, the form in which
        // processKey and slideProcess look neighbours up. A later call for the same key replaces
        // its neighbours.
        keyCodesMap.put(String.valueOf((char) key), edgeCodes);
    }

    @Override
    public int getLanguageCode() {
        // Maps the stored language name to the native code that loadLanguageResources sends first.
        // Names not listed, arabicNodot included, give 0.
        if ("english".equals(language)) {
            return 22;
        } else if ("arabic".equals(language)) {
            return 16;
        } else if ("french".equals(language)) {
            return 24;
        } else if ("global_turkey".equals(language)) {
            return 18;
        } else if ("global_arabic".equals(language)) {
            return 16;
        } else if ("french".equals(language)) {
            return 24;
        } else if ("global_persian".equals(language)) {
            return 21;
        } else if ("global_russian".equals(language)) {
            return 6;
        } else if ("global_spanish".equals(language)) {
            return 25;
        } else if ("global_italy".equals(language)) {
            return 26;
        } else if ("global_german".equals(language)) {
            return 27;
        } else if ("global_azerbaijan".equals(language)) {
            return 12;
        }
        return 0;
    }

    @Override
    public int getResultCorrectedFlag(int position) {
        if (isBusy()) return 0;
        if (nativeIsNthResultCorrected(position)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void interruptSearching() {
        nativeInterruptSearching();
    }

    @Override
    public void loadUserDict(Context cx) {
        if (!dictLoaded) return;
        try {

            // The user dictionary path is rebuilt from the current language on each load, so a
            // language switch changes where saveUserDictionary writes next.
            userDictPath = cx.getFilesDir().getAbsolutePath() + "/" + language
                    + USER_DICT_SUFFIX;
            // The native symbol check runs once per language, guarded by the
            // <language>checkUserDict marker. The marker is written right after the check whatever
            // its result.
            if (PrefsUtils.getInt(BaseApp.appContext, language
                    + "checkUserDict", 0) != 573) {
                nativeCheckAndUpdateUserDictSymbol(userDictPath);
                PrefsUtils.setInt(BaseApp.appContext, language + "checkUserDict", 573);
            }
            // This result decides whether saveUserDictionary reports success and saves through the
            // temporary file. An exception before this point leaves the value from the previous
            // load.
            userDictLoaded = nativeLoadUserDict(userDictPath);
        } catch (Exception exc) {
            Logger.error(LOG_TAG, "Failed to load DynamicDict " + exc.getMessage());
        }

    }

    @Override
    public void deepClear() {
        if (isBusy()) return;
        nativeDeepClear();
    }

    @Override
    public int addHistoryWord(String code) {
        if (isBusy()) {
            return 0;
        }
        // addHistory ignores the word while the dictionary is unloaded or a reset is running.
        // Results are prepared and counted in either case.
        addHistory(code);
        nativePrepareResults();
        return nativeGetResultsCount();
    }

    @Override
    public void onCandidateModeChanged(boolean isEmojiRecMode) {
    }

    @Override
    public void onModeChanged(int mode) {
    }

    @Override
    public void setForceOrigin(boolean dragToUnder) {
        if (!dictLoaded) return;
        nativeSetForceOrigin(dragToUnder);
    }

    @Override
    public String getValidCodes() {
        return nativeGetValidCodes();
    }

    @Override
    public void resetBusyFlagAsync() {
        // Clearing is queued on TaskRunner behind the work already handed to it, so busy is not
        // cleared immediately by this call.
        TaskRunner.getInstance().execute(this::clearBusyFlag);
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void loadCustomDictAsync(int imeCode, int right) {
        if (!isLanguageEnabled()) return;
        if (ConvertDictUtils.getInstance().isConverting()) {
            return;
        }
        Runnable task = () -> loadCustomDict(right, imeCode);
        TaskRunner.getInstance().execute(task);
    }

    @Override
    public void onTypeChanged(int type) {

    }

    @Override
    public String getResult(int position) {
        if (isBusy()) return "";
        return nativeGetResult(position);
    }

    @Override
    public boolean isSlidingActive() {
        // Returns false while busy, while a slide gesture is active, and when no dictionary is
        // loaded. Otherwise it asks the native side whether a word is being typed, but only when
        // the native state is neither -1 nor 1.
        if (isBusy()) {
            return false;
        }
        if (SlideState.isSliding) {
            Logger.debug(LOG_TAG, "isSlidingStatus true");
            return false;
        }
        if (dictLoaded) {
            int state = nativeGetState();
            if (state != -1 && state != 1) {
                Logger.debug(LOG_TAG, "isSlidingStatus false");
                return nativeIsInputWord();
            } else {
                Logger.debug(LOG_TAG, "isInputInFST NoKey");
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isValidCode(int keyCode, boolean isDrag) {
        if (isBusy()) return false;
        // keyCode is cast to a char and tested as a one-character string.
        String code = String.valueOf((char) keyCode);
        if (isDrag && "0123456789١٢٣٤٥٦٧٨٩٠۱۲۳۴۵۶۷۸۹۰"
                .contains(code)) {
            //如果是划屏，则数字不认为是有效的码
            return false;
        }
        return nativeIsCodeValid(code);
    }

    @Override
    public boolean isLanguageLoaded(String name) {
        if ("arabic".equals(name)) {
            return arabicLoaded;
        }
        if ("english".equals(name)) {
            return englishLoaded;
        }
        if ("french".equals(name)) {
            return frenchLoaded;
        }
        return otherLanguageLoaded;
    }

    @Override
    public int addUserWord(String word) {
        // User words are stored under right value 2, the same value getUserDictWordCount and
        // deleteUserWord use. The method always returns 0 whatever the native result.
        nativeAddUserWord(word, "2");
        return 0;
    }

    @Override
    public void storeKeyCodes(short key, char[] edgeCodes) {
        keyCodesMap.put(String.valueOf((char) key), edgeCodes);
    }

    @Override
    public int selectCandidate(int position) {
        // Returns 0 while busy, when no dictionary is loaded, or when the native choice fails.
        // Otherwise it returns the count of the new results the choice leads to.
        if (isBusy()) return 0;
        if (!dictLoaded) return 0;
        if (nativeChoose(position)) {
            nativePrepareResults();
            return nativeGetResultsCount();
        }
        return 0;
    }

    @Override
    public String getCorrectedWord() {
        return null;
    }

    @Override
    public String getCandidateText(int count) {
        return null;
    }

    @Override
    public int getMinimumCount() {
        return 0;
    }

    @Override
    public int[] getSymbolFlags() {
        if (isBusy()) return new int[0];
        // The flags come from the correction string of result 1, not result 0. Each character
        // becomes one bit value, and unknown characters give 0. The pattern a*+< gives [0, 1, 2,
        // 8].
        String pattern = getResultCorrection(1);
        if (TextUtils.isEmpty(pattern)) {
            return new int[0];
        }
        int flagsArrayLength = pattern.length();
        int[] answer = new int[flagsArrayLength];
        for (int k = 0; k < flagsArrayLength; ++k) {
            String c = String.valueOf(pattern.charAt(k));
            switch (c) {
                case "*":
                    answer[k] = 1;
                    break;
                case "+":
                    answer[k] = 2;
                    break;
                case "-":
                    answer[k] = 4;
                    break;
                case "<":
                case ">":
                    answer[k] = 8;
                    break;
                case "!":
                    answer[k] = 16;
                    break;
                case "_":
                    answer[k] = 32;
                    break;
                case "|":
                    answer[k] = 64;
                    break;
                default:
                    answer[k] = 0;
                    break;
            }
        }
        return answer;
    }

    @Override
    public int getState() {

        // Native state 0 or 2 maps to 1, state 1 maps to 2, and -1 or any other value maps to 0.
        // The -1 result is kept for a busy engine or one without a loaded dictionary.
        if (isBusy() || !dictLoaded) {
            return -1;
        } else {
            int childState = nativeGetState();
            switch (childState) {
                case 0:
                case 2:
                    return 1;
                case 1:
                    return 2;
                case -1:
                default:
                    return 0;
            }
        }
    }

    @Override
    public void clearHistory() {
        if (isBusy()) return;
        nativeClearHistory();
    }

    @Override
    public void onHandInput(boolean handwriting) {
    }

    @Override
    public int getInvalidIndex() {
        return -1;
    }

    @Override
    public void onSessionStart() {
    }

    @Override
    public void saveMoreDict(String payKey, int right) {
        // Writing is skipped during a dictionary conversion. The native call runs inside the log
        // message, so its result is only logged.
        if (ConvertDictUtils.getInstance().isConverting()) {
            return;
        }
        Logger.debug(LOG_TAG, "nativeSaveMoreDict" + nativeSaveMoreDict(payKey, "" + right));
    }

    @Override
    public void resetAsync() {
        // busy is raised before the reset task is queued with executeSerially. It stays raised
        // after the task until clearBusyFlag runs.
        if (!dictLoaded) return;
        busy = true;
        Runnable task = () -> {
            resetEngine();
        };
        TaskRunner.getInstance().executeSerially(task);
    }

    @Override
    public String getResultCorrection(int position) {
        return nativeGetResultCorrection(position);
    }

    @Override
    public boolean isNotBusy() {
        return !isBusy();
    }

    @Override
    public String getMoreDictWord(int position) {
        return nativeGetMoreDictWord(position);
    }

    @Override
    public void reset() {
        if (isBusy()) return;
        nativeClear();
    }

    @Override
    public boolean setKeyboardPointsAsync(String[] keyId, int[] xPoints, double[] yPoints) {
        // The points are applied in a TaskRunner task, so false is returned at once whatever the
        // native call later reports.
        TaskRunner.getInstance().execute(() -> applyKeyboardPoints(keyId, xPoints, yPoints));
        return false;
    }

    @Override
    public boolean isNthResultEmoji(int position) {
        if (isBusy()) {
            return false;
        }
        return nativeIsNthResultEmoji(position);
    }

    @Override
    public List<String> getMoreDictWords(int rightVal) {
        List<String> tempList = new ArrayList<>();
        // The native call returns how many words are held for the given right value, and each is
        // then read by index. Words are lower-cased with the default locale and trimmed, and empty
        // ones are dropped, so the list can be shorter than the count.
        int count = nativeGetMoreDictWords(rightVal + "");
        for (int i = 0; i < count; i++) {
            String word = nativeGetMoreDictWord(i);
            if (!TextUtils.isEmpty(word)) {
                word = word.toLowerCase().trim();
                tempList.add(word);
            }
        }
        return tempList;
    }

    @Override
    public boolean isSpellCorrectionOn() {
        return false;
    }

    @Override
    public void addHistory(String history) {
        if (!dictLoaded) return;
        if (resetting) return;
        nativeAddHistory(history);
    }

    @Override
    public int addCustomWordFromCandidate(int position, int right) {
        // The native add runs inside the log message. Results are then re-prepared and counted
        // without a busy or dictLoaded check.
        Logger.debug("NewEngine", "nativeAddCustomWordFromCandidate" + nativeAddCustomWordFromCandidate(position, right + ""));
        prepareResults();
        return fetchResultsCount();
    }

    @Override
    public int getUserDictWordCount() {
        return nativeGetMoreDictWords("2");
    }

    @Override
    public int deleteUserWord(String word) {
        nativeDeleteUserWord(word, "2");
        return 0;
    }

    @Override
    public int getRawIndex(int position) {
        return position;
    }

    @Override
    public boolean isReady() {
        return dictLoaded && !isBusy();
    }

    @Override
    public int processWithNeighbors(String mainKey, String[] neiborKeys, int[] neiborWeight) {
        // Handles backspace the same way processKeys does, but also returns 0 when no dictionary
        // is loaded. Other keys go through TaskRunner.runSync with the caller's neighbour arrays
        // passed unchanged.
        if (!dictLoaded || isBusy()) {
            return 0;
        }
        if (("\b").equals(mainKey)) {
            if (!handleBackspace()) {
                return -1;
            }
            int state = nativeGetState();
            if (state != -1 && state != 1) {
                prepareResults();
                return fetchResultsCount();
            } else {
                return 0;
            }
        }

        return (int) TaskRunner.getInstance().runSync(1,
                () -> processKeyWithNeighbors(mainKey, neiborKeys, neiborWeight));
    }

    @Override
    public int processWithoutResult(String mainKey, String[] neiborKeys, int[] neiborWeight) {
        // Unlike processWithNeighbors, this refuses with -1 rather than 0. It returns 0 after
        // processing without preparing results.
        if (!dictLoaded || isBusy()) {
            return -1;
        }
        nativeProcess(mainKey, neiborKeys, neiborWeight);
        return 0;
    }

    @Override
    public void loadDictionaries(Context cx, KeyboardConfig config) {
        // A local dictionary path, when DictResourceLocator reports one, takes precedence. Only
        // the main dictionary is loaded from it, with no n-gram file, and updateCorrectFlag is not
        // called on this path.
        if (DictResourceLocator.Companion.isLocalDict(language)) {
            dictLoaded = nativeLoadDict(DictResourceLocator.Companion.getLocalDictPath(language));
            ToastUtils.show(BaseApp.appContext, "加载本地词库" + language);
            Logger.debug(LOG_TAG, "Load local Dict " + dictLoaded);
            return;
        }
        boolean flag = false;
        if (config != null && config.isOnlineLanguage()) {
            flag = true;
        }
        AssetFileDescriptor dictFd = null;
        AssetFileDescriptor ngramFd = null;
        try {

            String dictPath;

            if (flag) {
                if (config.isDictDownloaded()) {
                    cleanOnlineDictUpdate(config.getDictName());

                    // Online dictionaries are files named <dictName>.png and <dictName>_gram.png
                    // in the online directory. A pending update is applied before they are opened.
                    dictPath = OnlineDictUtils.getOnlineDictPath(cx, config.getDictName() + DICT_FILE_SUFFIX);
                    String ngramPath = OnlineDictUtils.getOnlineDictPath(cx, config.getDictName() + NGRAM_SUFFIX + DICT_FILE_SUFFIX);
                    // Without the n-gram file, the main file is deleted and the config marked as
                    // not downloaded, so the pair is fetched again rather than half-loaded. Both
                    // loads must succeed for dictLoaded to be true.
                    if (!new File(ngramPath).exists()) {
                        if (new File(dictPath).exists()) {
                            new File(dictPath).delete();
                        }
                        config.setDictDownloaded(false);
                        dictLoaded = false;
                    } else {
                        boolean isDictLoaded = nativeLoadDict(dictPath);
                        boolean hasNGram = nativeLoadNgramDict(ngramPath);
                        dictLoaded = isDictLoaded && hasNGram;
                    }
                } else {
                    dictLoaded = false;
                }
                // A failed online load makes GlobalLangHelper refresh the config's download state.
                if (!dictLoaded) {
                    GlobalLangHelper.INSTANCE.refreshDownloadState(config);
                } else {
                    updateCorrectFlag();
                }

            } else {
                String dictIndexPath = BaseApp.appContext.getFilesDir()
                        .getAbsolutePath() + "/" + language
                        + ".index";
                File fileDictIndex = new File(dictIndexPath);
                // When the stored marker differs, the existing <language>.index file in filesDir
                // is deleted. The marker is written only once that deletion succeeds, so the
                // deletion is retried on later loads until it works.
                if (needsIndexRebuild(language)) {
                    if (fileDictIndex.exists()) {
                        boolean isIndexDeleted = fileDictIndex.delete();
                        if (isIndexDeleted) {
                            PrefsUtils.putInt(language + "_Index", 573);
                        }
                    }
                }

                // The index file name must reach the native side before the main dictionary is
                // loaded from the asset descriptor.
                nativeSetDictIndexFileName(dictIndexPath);

                dictFd = cx.getAssets().openFd(language
                        + DICT_FILE_SUFFIX);
                boolean isDictLoaded = nativeLoadDictFd(dictFd.getParcelFileDescriptor()
                        .getFd(), dictFd.getStartOffset(), dictFd.getLength());
                saveDictLength(language, dictFd.getLength());

                ngramFd = cx.getAssets().openFd(language
                        + NGRAM_SUFFIX + DICT_FILE_SUFFIX);

                final boolean hasNgram = nativeLoadNgramDictFd(ngramFd
                        .getParcelFileDescriptor().getFd(), ngramFd
                        .getStartOffset(), ngramFd.getLength());
                // Assets named <language>.png and <language>_gram.png must both exist and load. A
                // missing asset throws, which the catch below turns into dictLoaded false.
                dictLoaded = isDictLoaded && hasNgram;
            }

            if (dictLoaded) {
                updateCorrectFlag();
                Logger.info(LOG_TAG, "Load resources successfully!");
            } else {
                Logger.error(LOG_TAG, "Failed to load resources");
            }
            new EventTracker(cx).setEvent("MainDictLoad").addArgument("result", "" + dictLoaded).report();

        } catch (Exception e) {
            dictLoaded = false;
            // The catch runs for both online and asset loads. Only an online language already
            // marked as downloaded has its download state refreshed.
            if (flag && config.isDictDownloaded()) {
                GlobalLangHelper.INSTANCE.refreshDownloadState(config);
            }
            Logger.errorWithException(LOG_TAG, "Failed to load resources:", e);
        } finally {
            // Both asset descriptors are closed here on success or failure. Errors from closing
            // are ignored.
            if (dictFd != null) {
                try {
                    dictFd.close();
                } catch (Exception ignored) {
                }
            }
            if (ngramFd != null) {
                try {
                    ngramFd.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static native int nativeInitEngine();

    public static native boolean nativeSetForceOrigin(boolean testFlag);

    public static native String nativeGetOriginWord();

    public static native boolean nativeIsOriginInputValid();

    private static native void nativeSetDictIndexFileName(String indexFileName);

    private static native int nativeConvertUserDict(String newDictPath, String[] oldDictPaths, String[] newDictPaths, String language);

    private static native int nativeConvertUserDictFd(int fd, long offset, long length, String newMainDictIndex, String[] oldDictPaths, String[] newDictPaths, String language);

    private static native int nativeSetLanguageCode(int lang);

    private static native int nativeSetCorrectFlag(int val, int val1);

    private static native boolean nativeLoadDict(String pkgIndexFile);

    private static native boolean nativeLoadDictFd(int fd, long offset, long size);

    private static native boolean nativeLoadNgramDict(String pkgIndexFile);

    private static native boolean nativeLoadNgramDictFd(int fd, long offset, long size);

    private static native boolean nativeLoadUserDict(String userDictFile);

    private static native boolean nativeLoadWord2EmojiFd(int fd, long offset, long size);

    private static native int nativeLoadLSTMModel(String nlmParamPath, String nlmModelPath);

    private static native boolean nativeLoadLSTMCandidateResources(String baselineModelPath, String nlmModelPath);

    private static native boolean nativeLoadBPEModel(String nlmParamPath);

    private static native int nativeCheckAndUpdateUserDictSymbol(String userDictFile);

    private static native boolean nativeSaveUserDict(String userDictFile);

    private static native boolean nativeSaveUserDictWithCut(String userDictFile);

    private static native int nativeCheckAndUpdateMoreDictSymbol(String moreDictFile, String fileName, int symbol);

    private static native boolean nativeLoadMoreDict(String moreDictFile, String fileName, int symbol);

    private static native boolean nativeSaveMoreDict(String moreDictFile, String fileName);

    private static native boolean nativeSetKeyboardPoints(String[] keyId, int[] xPoints, double[] yPoints);

    private static native boolean nativeClear();

    private static native boolean nativeReset();

    private static native boolean nativeDeepClear();

    private static native void nativeSetKeyboardUpperCase(int type);

    private static native boolean nativeChoose(int index);

    private static native boolean nativePrepareResults();

    private static native boolean nativeBack();

    private static native boolean nativeProcess(String code, String[] codeNeighbors, int[] pkgNeighborsWeight);

    private static native boolean nativeSlideProcess(String code, String[] codeNeighbors, int[] pkgNeighborsWeight);

    private static native void nativeInterruptSearching();

    private static native boolean nativePrepareSlideResults();

    private static native String nativeGetResult(int index);

    private static native String nativeGetResultCorrection(int index);

    private static native int nativeGetResultsCount();

    private static native int nativeGetState();

    private static native boolean nativeIsNthResultCorrected(int index);

    private static native boolean nativeIsInputWord();

    private static native boolean nativeSetLstmOn(boolean lstmOn);

    private static native boolean nativeIsNthResultEmoji(int index);

    private static native boolean nativeAddHistory(String currentWord);

    private static native boolean nativeClearHistory();

    private static native int nativeGetMoreDictWords(String right);

    private static native boolean nativeDeleteUserWord(String code, String right);

    private static native String nativeGetMoreDictWord(int index);

    private static native boolean nativeIsCodeValid(String code);

    private static native String nativeGetValidCodes();

    private static native boolean nativeAddUserWord(String code, String right);
    private static native boolean nativeAddCustomWordFromCandidate(int newIndex, String right);
}
