package com.lantarex.ime;

import android.content.Context;

import com.lorrelix.keyboard.config.KeyboardConfig;

import java.util.List;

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
