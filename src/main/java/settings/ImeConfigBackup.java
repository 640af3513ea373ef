/*
 * Holds one private field per keyboard setting, each behind a plain getter and setter. There is no
 * logic, so a value read back is exactly the one last set, or Java's default of false, 0 or null
 * for any setting never set.
 */
package settings;

/**
 * The keyboard settings as one backup file (imeConfig.json): DriveServiceHelper fills it from the
 * live settings before an upload and applies it after a download.
 */
public class ImeConfigBackup {
    /**
     * Prediction switches are kept apart for ar, en and global keyboards; each is restored on its
     * own, so a backup can turn one on while another stays off.
     */
    private boolean arPredictOpen;
    private boolean enPredictOpen;
    private boolean globalPredictOpen;
    /**
     * Auto-correct switches, split the same way as the prediction ones.
     */
    private boolean arAutoCorrectCommitOpen;
    private boolean enAutoCorrectCommitOpen;
    private boolean globalAutoCorrectOpen;
    private boolean arabicNum;
    /**
     * enFrMode and enFrLayout are stored as raw ints; no range is checked here, so whatever number
     * the live settings had is what gets applied back.
     */
    private int enFrMode;
    private int enFrLayout;
    /**
     * Kept as text; it is null when never set, which a reader of the backup must allow for.
     */
    private String currentKeyboardId;
    /**
     * cursorMode and cursorOption are separate values; setting one does not touch the other.
     */
    private boolean cursorMode;
    private int cursorOption;
    /**
     * Independent on/off flags, one per named feature; false stands both for off and for never
     * set, so a backup cannot tell the two apart.
     */
    private boolean emojiRecEnabled;
    private boolean emojiEnabled;
    private boolean insEnabled;
    private boolean urlEnabled;
    private boolean pswEnabled;
    private boolean emailEnabled;
    /**
     * The theme travels as a bare int, copied in and out unchanged.
     */
    private int theme;
    /**
     * Four slide values, one per position from first to fourth; each is an int set on its own.
     */
    private int slideFirst;
    private int slideSecond;
    private int slideThird;
    private int slideFourth;
    /**
     * The click sound is named by a string, while volume and vibration time are ints; none of them
     * is checked against a range here.
     */
    private String keyClickSound;
    private int keyVolume;
    private boolean keyPreview;
    private int vibrateTime;
    private int keyboardStyle;
    /**
     * Default font names, one general and one each for en and fr; null means none was stored.
     */
    private String defaultFont;
    private String defaultEnFont;
    private String defaultFrFont;
    /**
     * kz settings: an auto-caps flag and a row value kept as an int.
     */
    private boolean kzAutoCaps;
    private int kzKeyboardRow;
    private int keyboardType;
    /**
     * Four pattern strings stored side by side; each can be null independently.
     */
    private String patternOne;
    private String patternTwo;
    private String patternThree;
    private String patternFour;

    public boolean isArPredictOpen() { return arPredictOpen; }
    public void setArPredictOpen(boolean value) { arPredictOpen = value; }
    public boolean isEnPredictOpen() { return enPredictOpen; }
    public void setEnPredictOpen(boolean value) { enPredictOpen = value; }
    public boolean isGlobalPredictOpen() { return globalPredictOpen; }
    public void setGlobalPredictOpen(boolean value) { globalPredictOpen = value; }
    public boolean isArAutoCorrectCommitOpen() { return arAutoCorrectCommitOpen; }
    public void setArAutoCorrectCommitOpen(boolean value) { arAutoCorrectCommitOpen = value; }
    public boolean isEnAutoCorrectCommitOpen() { return enAutoCorrectCommitOpen; }
    public void setEnAutoCorrectCommitOpen(boolean value) { enAutoCorrectCommitOpen = value; }
    public boolean isGlobalAutoCorrectOpen() { return globalAutoCorrectOpen; }
    public void setGlobalAutoCorrectOpen(boolean value) { globalAutoCorrectOpen = value; }
    public boolean isArabicNum() { return arabicNum; }
    public void setArabicNum(boolean value) { arabicNum = value; }
    public int getEnFrMode() { return enFrMode; }
    public void setEnFrMode(int value) { enFrMode = value; }
    public int getEnFrLayout() { return enFrLayout; }
    public void setEnFrLayout(int value) { enFrLayout = value; }
    public String getCurrentKeyboardId() { return currentKeyboardId; }
    public void setCurrentKeyboardId(String value) { currentKeyboardId = value; }
    /**
     * This boolean getter is named with get rather than is, like getKeyPreview; both return the
     * field as stored.
     */
    public boolean getCursorMode() { return cursorMode; }
    public void setCursorMode(boolean value) { cursorMode = value; }
    public int getCursorOption() { return cursorOption; }
    public void setCursorOption(int value) { cursorOption = value; }
    public boolean isEmojiRecEnabled() { return emojiRecEnabled; }
    public void setEmojiRecEnabled(boolean value) { emojiRecEnabled = value; }
    public boolean isEmojiEnabled() { return emojiEnabled; }
    public void setEmojiEnabled(boolean value) { emojiEnabled = value; }
    public boolean isInsEnabled() { return insEnabled; }
    public void setInsEnabled(boolean value) { insEnabled = value; }
    public boolean isUrlEnabled() { return urlEnabled; }
    public void setUrlEnabled(boolean value) { urlEnabled = value; }
    public boolean isPswEnabled() { return pswEnabled; }
    public void setPswEnabled(boolean value) { pswEnabled = value; }
    public boolean isEmailEnabled() { return emailEnabled; }
    public void setEmailEnabled(boolean value) { emailEnabled = value; }
    public int getTheme() { return theme; }
    public void setTheme(int value) { theme = value; }
    public int getSlideFirst() { return slideFirst; }
    public void setSlideFirst(int value) { slideFirst = value; }
    public int getSlideSecond() { return slideSecond; }
    public void setSlideSecond(int value) { slideSecond = value; }
    public int getSlideThird() { return slideThird; }
    public void setSlideThird(int value) { slideThird = value; }
    public int getSlideFourth() { return slideFourth; }
    public void setSlideFourth(int value) { slideFourth = value; }
    public String getKeyClickSound() { return keyClickSound; }
    public void setKeyClickSound(String value) { keyClickSound = value; }
    public int getKeyVolume() { return keyVolume; }
    public void setKeyVolume(int value) { keyVolume = value; }
    public boolean getKeyPreview() { return keyPreview; }
    public void setKeyPreview(boolean value) { keyPreview = value; }
    public int getVibrateTime() { return vibrateTime; }
    public void setVibrateTime(int value) { vibrateTime = value; }
    public int getKeyboardStyle() { return keyboardStyle; }
    public void setKeyboardStyle(int value) { keyboardStyle = value; }
    public String getDefaultFont() { return defaultFont; }
    public void setDefaultFont(String value) { defaultFont = value; }
    public String getDefaultEnFont() { return defaultEnFont; }
    public void setDefaultEnFont(String value) { defaultEnFont = value; }
    public String getDefaultFrFont() { return defaultFrFont; }
    public void setDefaultFrFont(String value) { defaultFrFont = value; }
    public boolean isKzAutoCaps() { return kzAutoCaps; }
    public void setKzAutoCaps(boolean value) { kzAutoCaps = value; }
    public int getKzKeyboardRow() { return kzKeyboardRow; }
    public void setKzKeyboardRow(int value) { kzKeyboardRow = value; }
    public int getKeyboardType() { return keyboardType; }
    public void setKeyboardType(int value) { keyboardType = value; }
    public String getPatternOne() { return patternOne; }
    public void setPatternOne(String value) { patternOne = value; }
    public String getPatternTwo() { return patternTwo; }
    public void setPatternTwo(String value) { patternTwo = value; }
    public String getPatternThree() { return patternThree; }
    public void setPatternThree(String value) { patternThree = value; }
    public String getPatternFour() { return patternFour; }
    /**
     * Like every other setter here, this one stores its argument without copying or checking it.
     */
    public void setPatternFour(String value) { patternFour = value; }
}
