/*
 * Holds per-language engine switches and, through a lazily created instance, stages a keyboard's
 * key data before handing it to whichever engine Engine.current() returns. setEngineType empties
 * the staged data, and the setters then fill the key-character map and the slide arrays. applyKeys
 * and applyLayout pass that data to the engine, and do nothing while no engine is current.
 * Correction data is read straight from the current engine, with empty results when there is none.
 * Engine options are read from preferences under keys built from their numeric id.
 */
package com.lantarex.ime;

import android.content.Context;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.keyboard.config.KeyboardConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Engine switches: whether word prediction is on for each language, and the interface the word
 * engine offers the typing path.
 */
public class EngineFlags {
    public static boolean ARABIC_ENABLED = true;
    public static boolean ENGLISH_ENABLED = true;
    public static boolean FRENCH_ENABLED = true;
    public static boolean GLOBAL_ENABLED = true;

    /** Which word engines are ready; a keyboard whose engine is not ready is not offered. */
    public static boolean globalReady;
    public static boolean arabicReady;
    public static boolean latinReady;

    /** Whether word prediction is on, per language, as the report reads it. */
    public static boolean enPredict = true;
    public static boolean arPredict = true;
    public static boolean globalPredict = true;

    /**
     * Made by the first getInstance call; later calls ignore their context and return the same
     * object.
     */
    private static EngineFlags instance;
    /**
     * Application context, so the singleton does not keep the caller's activity or service alive.
     */
    private final Context context;
    /**
     * Maps a key code to its characters and is shared by setKeyChars, setSymbolChars and
     * addKeyMapping. A later put for the same key replaces the earlier value. Insertion order is
     * kept, so applyKeys hands keys over in the order they were set.
     */
    private final Map<Short, char[]> keyChars = new LinkedHashMap<>();
    /**
     * Empty rather than null, so applyLayout's length check works before any slide data is set.
     */
    private String[] slideKeys = new String[0];
    private int[] slideIndexes = new int[0];
    private double[] slidePoints = new double[0];

    private EngineFlags(Context context) {
        this.context = context.getApplicationContext();
    }

    public static EngineFlags getInstance(Context context) {
        if (instance == null) {
            instance = new EngineFlags(context);
        }
        return instance;
    }

    /** An engine option by its id, as stored in the settings; the default when none is stored. */
    public boolean isEnabled(int id, boolean defaultValue) {
        // For example, id 3 is read from the preference "ENGINE_FLAG_3".
        return PrefsUtils.getBoolean(context, "ENGINE_FLAG_" + id, defaultValue);
    }

    /** The word engine the keyboard prepared, or null before it prepared one (its user dictionary's screens). */
    public InputEngine getEngine() {
        return Engine.current();
    }

    /** The correction types of the top candidate's letters (0 where a letter was typed as is). */
    public int[] getCorrectTypes() {
        Engine engine = Engine.current();
        // Returns an empty array when no engine is current, so callers can loop without a null
        // check.
        return engine == null ? new int[0] : engine.getSymbolFlags();
    }

    /** How many letters of the top candidate the engine corrected. */
    public int getCorrectCount() {
        // Counts the nonzero types; for [0, 2, 0, 1] the result is 2.
        int count = 0;
        for (int type : getCorrectTypes()) {
            if (type != 0) {
                count++;
            }
        }
        return count;
    }

    /** A new keyboard's key data starts here; it reaches the engine with applyKeys and applyLayout. */
    public void setEngineType(int type) {
        // Clears everything staged for the previous keyboard, so its keys cannot reach the engine
        // along with the new keyboard's data.
        keyChars.clear();
        slideKeys = new String[0];
        slideIndexes = new int[0];
        slidePoints = new double[0];
    }

    public void setKeyChars(short key, char[] chars) {
        keyChars.put(key, chars);
    }

    public void setSymbolChars(short key, char[] chars) {
        keyChars.put(key, chars);
    }

    public void addKeyMapping(Short key, char[] nearby) {
        keyChars.put(key, nearby);
    }

    public void setSlideCharKeys(char[] keys, short[] indexes, double[] points) {
        // Each char becomes a one-character string and each short index is widened to int,
        // matching the forms setSlideStringKeys takes. points is kept as given, not copied.
        slideKeys = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            slideKeys[i] = String.valueOf(keys[i]);
        }
        slideIndexes = new int[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            slideIndexes[i] = indexes[i];
        }
        slidePoints = points;
    }

    public void setSlideStringKeys(String[] keys, int[] indexes, double[] points) {
        // All three arrays are kept by reference, so later changes by the caller show up in the
        // next applyLayout.
        slideKeys = keys;
        slideIndexes = indexes;
        slidePoints = points;
    }

    public void applyKeys() {
        Engine engine = Engine.current();
        if (engine != null) {
            // Each staged key is handed over with putKeyCodes. The map is not cleared here, so
            // calling again repeats the same calls.
            for (Map.Entry<Short, char[]> entry : keyChars.entrySet()) {
                engine.putKeyCodes(entry.getKey(), entry.getValue());
            }
        }
    }

    public void applyLayout() {
        Engine engine = Engine.current();
        // Nothing is sent until slide keys have been set, so a keyboard without them leaves the
        // engine's layout as it was.
        if (engine != null && slideKeys.length > 0) {
            engine.setKeyboardPointsAsync(slideKeys, slideIndexes, slidePoints);
        }
    }

    /** What the typing path asks of a word engine. */
    public interface InputEngine {
        int slideProcess(String codeStr, char[] slidePoints, short[] slidePointsWeight, int candidateMode);
        void clearKeyCodes(short keyCode, char[] edgeCodes);
        boolean canProcessSlide(char[] slidingTracePointChars, short[] slidingTracePointWeights, double[] slidingTraceX);
        String getLastCorrection();
        void onTextChanged(char[] inputTotalChars);
        char[] getEmptyKeyCodes();
        void updateCorrectFlag();
        int processKeys(char[] keyCodes, short[] keyCodeWeight, boolean isIncrement);
        void saveUserDictionary();
        void setKeyboardUpperCase(int mode);
        boolean choose(int index);
        int processKeysNoResult(char[] keyCodes, short[] keyCodeWeight, boolean isIncrement);
        boolean supportsSpellCheck();
        void prepareForKeyboard(Context cx, KeyboardConfig config);
        boolean isSuggestionShown();
        int getSuggestionOffset();
        void notifyResourcesLoaded();
        /**
         * applyKeys calls this once per staged key.
         */
        void putKeyCodes(short key, char[] edgeCodes);
        int getLanguageCode();
        int getResultCorrectedFlag(int position);
        void interruptSearching();
        void loadUserDict(Context cx);
        void deepClear();
        int addHistoryWord(String code);
        void onCandidateModeChanged(boolean isEmojiRecMode);
        void onModeChanged(int mode);
        void setForceOrigin(boolean dragToUnder);
        String getValidCodes();
        void resetBusyFlagAsync();
        boolean isBusy();
        void loadCustomDictAsync(int imeCode, int right);
        void onTypeChanged(int type);
        String getResult(int position);
        boolean isSlidingActive();
        boolean isValidCode(int keyCode, boolean isDrag);
        boolean isLanguageLoaded(String name);
        int addUserWord(String word);
        void storeKeyCodes(short key, char[] edgeCodes);
        int selectCandidate(int position);
        String getCorrectedWord();
        String getCandidateText(int count);
        int getMinimumCount();
        /**
         * getCorrectTypes and getCorrectCount read correction types from this.
         */
        int[] getSymbolFlags();
        int getState();
        void clearHistory();
        void onHandInput(boolean handwriting);
        int getInvalidIndex();
        void onSessionStart();
        void saveMoreDict(String payKey, int right);
        void resetAsync();
        String getResultCorrection(int position);
        boolean isNotBusy();
        String getMoreDictWord(int position);
        void reset();
        /**
         * applyLayout passes the staged slide keys, indexes and points here, in that order.
         */
        boolean setKeyboardPointsAsync(String[] keyId, int[] xPoints, double[] yPoints);
        boolean isNthResultEmoji(int position);
        List<String> getMoreDictWords(int rightVal);
        boolean isSpellCorrectionOn();
        void addHistory(String history);
        int addCustomWordFromCandidate(int position, int right);
        int getUserDictWordCount();
        int deleteUserWord(String word);
        int getRawIndex(int position);
        boolean isReady();
        int processWithNeighbors(String mainKey, String[] neiborKeys, int[] neiborWeight);
        int processWithoutResult(String mainKey, String[] neiborKeys, int[] neiborWeight);
        void loadDictionaries(Context cx, KeyboardConfig config);
    }
}
