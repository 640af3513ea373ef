/*
 * Supplies a flat set of public static final String keys for other code to look entries up by,
 * plus one mutable static boolean. Each key is a compile-time constant, so javac copies its
 * literal into every class that reads it, and a changed literal takes effect there only after
 * those classes are recompiled. The class holds no logic, and every key is matched by its exact,
 * case-sensitive text. Field names and literals often differ in form, such as a dropped IS_
 * prefix, so search by the literal when tracing where an entry is used.
 */
package app.prefs;

/**
 * Every member is static, so callers reach them as PrefKeys.field without creating an instance.
 */
public class PrefKeys {
    /**
     * This is the only non-final member: it starts as false when the class loads, any class can
     * overwrite it, and one value is shared by all readers in the process.
     */
    public static boolean enabled;
    /**
     * The field name drops the IS_ prefix that the literal carries, a pattern repeated through the
     * file, so a lookup matches against the literal and not the name.
     */
    public static final String fontHelperOpen = "IS_FONT_HELPER_OPEN";
    public static final String firstOpenFontHelper = "IS_FIRST_OPEN_FONT_HELPER";

    /**
     * The FONT_HELPER_* keys share a prefix but are independent strings, so removing or renaming
     * one leaves the others matching as before.
     */
    public static final String fontHelperRedPoint = "FONT_HELPER_RED_POINT";
    public static final String fontHelperOpenTime = "FONT_HELPER_OPEN_TIME";
    /**
     * The EN and AR literals are distinct, so a value set under FONT_HELPER_EN_POS is not read
     * back through FONT_HELPER_AR_POS or either SELECT_POS key.
     */
    public static final String fontHelperEnPos = "FONT_HELPER_EN_POS";
    public static final String fontHelperArPos = "FONT_HELPER_AR_POS";
    public static final String fontHelperEnSelectPos = "FONT_HELPER_EN_SELECT_POS";
    public static final String fontHelperArSelectPos = "FONT_HELPER_AR_SELECT_POS";
    public static final String showFontHelperSettingRed = "IS_SHOW_FONTHELPER_SETTING_RED";
    public static final String showFontHelperScroll = "IS_SHOW_FONT_HELPER_SCROLL";
    public static final String showFontHelperGuide = "IS_SHOW_FONT_HELPER_GUIDE";

    /**
     * Each language suffix yields its own literal, and IS_GLOBAL_PREDICT_OPEN is simply another
     * distinct string, neither derived from nor combined with these.
     */
    public static final String enPredictOpen = "IS_EN_PREDICT_OPEN";
    /**
     * The V2 suffix is part of the literal, so MINISETTING_SORT_V2 and any unsuffixed form are
     * unrelated keys.
     */
    public static final String miniSettingSortV2 = "MINISETTING_SORT_V2";
    public static final String persianPredictOpen = "IS_PERSIAN_PREDICT_OPEN";
    public static final String russianPredictOpen = "IS_RUSSIAN_PREDICT_OPEN";
    public static final String latinPredictOpen = "IS_LATIN_PREDICT_OPEN";
    /**
     * Each language gets its own drive file literal here, and the forbidden set below adds eight
     * more independent ones.
     */
    public static final String arabicDriveFile = "ARABIC_DRIVE_FILE";
    public static final String englishDriveFile = "ENGLISH_DRIVE_FILE";
    public static final String frenchDriveFile = "FRENCH_DRIVE_FILE";
    public static final String latinDriveFile = "LATIN_DRIVE_FILE";
    /**
     * The eight keys FORBIDDEN_DRIVE_FILE0 through FORBIDDEN_DRIVE_FILE7 differ only in the final
     * digit, so code that forms such a key from an index finds a constant only for 0 to 7, and a
     * ninth needs a new field.
     */
    public static final String forbiddenDriveFile0 = "FORBIDDEN_DRIVE_FILE0";
    public static final String forbiddenDriveFile1 = "FORBIDDEN_DRIVE_FILE1";
    public static final String forbiddenDriveFile2 = "FORBIDDEN_DRIVE_FILE2";
    public static final String forbiddenDriveFile3 = "FORBIDDEN_DRIVE_FILE3";
    public static final String forbiddenDriveFile4 = "FORBIDDEN_DRIVE_FILE4";
    public static final String forbiddenDriveFile5 = "FORBIDDEN_DRIVE_FILE5";
    public static final String forbiddenDriveFile6 = "FORBIDDEN_DRIVE_FILE6";
    public static final String forbiddenDriveFile7 = "FORBIDDEN_DRIVE_FILE7";
    /**
     * Unlike its neighbours this literal is mixed case with no underscores, and string keys
     * compare by exact characters, so PERSIAN_LAYOUT would name a different entry.
     */
    public static final String persianLayout = "PersianLayout";
    public static final String arPredictOpen = "IS_AR_PREDICT_OPEN";
    public static final String bpeOpen = "IS_BPE_OPEN";
    public static final String frenchPredictOpen = "IS_FRENCH_PREDICT_OPEN";
    public static final String globalPredictOpen = "IS_GLOBAL_PREDICT_OPEN";
    public static final String cyrillPredictOpen = "IS_CYRILL_PREDICT_OPEN";

    public static final String inputHelperEmail = "INPUT_HELPER_EMAIL";
    public static final String imeSplashOpen = "IME_SPLASH_OPEN";
    /**
     * TOP and BOTTOM form two parallel sets of APK, URL and PACKAGE keys, and each of the six
     * literals is distinct, so the two sets never share an entry.
     */
    public static final String imeSplashCode = "IME_SPLASH_CODE";
    public static final String splashTopApk = "SPLASH_TOP_APK";
    public static final String splashBottomApk = "SPLASH_BOTTOM_APK";
    public static final String splashTopUrl = "SPLASH_TOP_URL";
    public static final String splashBottomUrl = "SPLASH_BOTTOM_URL";
    public static final String splashTopPackage = "SPLASH_TOP_PACKAGE";
    public static final String splashBottomPackage = "SPLASH_BOTTOM_PACKAGE";
    // 表情
    public static final String emojiRedPoint = "EMOJI_RED_POINT";
    /**
     * The AI title and AI icon keys are separate literals, so one of them can be set or cleared
     * without touching the other.
     */
    public static final String aiTitleRedPoint = "AI_TITLE_RED_POINT";
    public static final String aiIconRedPoint = "AI_ICON_RED_POINT";
    public static final String transliterateOpen = "IS_TRANSLITERATE_OPEN";
    public static final String enTransliterateEnable = "IS_EN_TRANSLITERATE_ENABLE";
    /**
     * From recent_emojis through emojiPath the literals are lower case or camel case, and Java
     * string equality is case-sensitive, so RECENT_EMOJIS would not match recent_emojis.
     */
    public static final String recentEmojis = "recent_emojis";
    public static final String recentPage = "recent_page";
    public static final String pasteString = "PASTE_STRING";
    public static final String pasteFile = "PASTE_FILE";
    public static final String emojicon = "emojicon";
    public static final String recentImage = "RECENT_IMAGE";
    public static final String emoji = "emoji";
    /**
     * This is a bare, unqualified literal, so it stays distinct only while no other key in the
     * same lookup space uses the text version.
     */
    public static final String version = "version";
    public static final String expressMkr = "expressMkr";
    public static final String comboSort = "comboSort";
    public static final String emojiPath = "emojiPath";
    public static final String customSaved = "custom_saved";
    public static final String expressionUpdated = "IS_EXPRESSION_UPDATED";
    public static final String customEmojiFile = "CUSTOM_EMOJI_FILE";
    public static final String emojiSearchOpen = "IS_EMOJI_SEARCH_OPEN";
    /**
     * The V1 suffix belongs to the literal, so SETTING_RED_POINT_V1 is unrelated to any unsuffixed
     * SETTING_RED_POINT key.
     */
    public static final String settingRedPointV1 = "SETTING_RED_POINT_V1";
    public static final String feedSettingFragRed = "FEED_SETTING_FRAG_RED";
    public static final String feedMiniSettingRed = "FEED_MINISETTING_RED";
    public static final String feedMoreRed = "FEED_MORE_RED";
    /**
     * The two MINI_SETTING_GOOGLE_TRANSLATE keys differ only in RED versus OPEN, so mixing them up
     * would read a different entry without any compile error.
     */
    public static final String miniSettingGoogleTranslateRed = "MINI_SETTING_GOOGLE_TRANSLATE_RED";
    public static final String miniSettingSlideInputRed = "MINI_SETTING_SLIDE_INPUT_RED";
    public static final String miniSettingGoogleTranslateOpen = "MINI_SETTING_GOOGLE_TRANSLATE_OPEN";
    public static final String fontSkinSet = "FONT_SKIN_SET";
    public static final String boomTextRedPointV1 = "BOOM_TEXT_RED_POINT_V1";

    public static final String currentGlobalFont = "CURRENT_GLOBAL_FONT";
    public static final String showScoreDialog = "IS_SHOW_SCORE_DIALOG";
    public static final String infoSuccessDetail = "INFO_SUCCESS_DETAIL";
    public static final String infoSuccessTime = "INFO_SUCCESS_TIME";
    /**
     * The trailing 2 belongs to each of these three literals, while the 100 and 300 coin keys
     * below carry no suffix, so the two groups cannot be told apart by field name alone.
     */
    public static final String buySubsMonthPrice2 = "BUY_SUBS_MONTH_PRICE2";
    public static final String buySubs3MonthPrice2 = "BUY_SUBS_3_MONTH_PRICE2";
    public static final String buySubsYearPrice2 = "BUY_SUBS_YEAR_PRICE2";
    public static final String buy100CoinPrice = "BUY_100_COIN_PRICE";
    public static final String buy300CoinPrice = "BUY_300_COIN_PRICE";
    public static final String subsDialogImage = "SUBS_DIALOG_IMAGE";
    public static final String subsDialogText = "SUBS_DIALOG_TEXT";
    public static final String buySubsUnit = "BUY_SUBS_UNIT";
    public static final String subsShareContent = "SUBS_SHARE_CONTENT";
    public static final String gifTypeUpdateTime = "GIF_TYPE_UPDATE_TIME";
    /**
     * This lower-case literal sits among upper-case ones and matches only in exactly this casing.
     */
    public static final String spComboRedPoint = "sp_combo_red_point";
    public static final String slideGuide = "IS_SLIDE_GUIDE";
    /**
     * The four SP_SLIDE_TRAIL_* literals are separate keys, so COLOR and COLOR_PROGRESS never
     * alias each other.
     */
    public static final String slideTrailDefault = "SP_SLIDE_TRAIL_DEFAULT";
    public static final String slideTrailOpen = "SP_SLIDE_TRAIL_OPEN";
    public static final String slideTrailColor = "SP_SLIDE_TRAIL_COLOR";
    public static final String slideTrailColorProgress = "SP_SLIDE_TRAIL_COLOR_PROGRESS";
    public static final String currentSkinName = "current_skin_name";
    /**
     * The online list, the download list and the IS_ request flag are three independent literals
     * despite sharing VIP_SKIN_LIST in their text.
     */
    public static final String onlineVipSkinList = "ONLINE_VIP_SKIN_LIST";
    public static final String downloadVipSkinList = "DOWNLOAD_VIP_SKIN_LIST";
    public static final String onlineVipSkinListRequest = "IS_ONLINE_VIP_SKIN_LIST_REQUEST";
    public static final String enterSkinHomeTime = "ENTER_SKIN_HOME_TIME";
    public static final String enterSkinHomeTimeGuideShow = "ENTER_SKIN_HOME_TIME_GUIDE_SHOW";
    public static final String emojiCombineOpen = "IS_EMOJI_COMBINE_OPEN";
    /**
     * Both raw text slot constants hold the identical two-character literal, so a lookup through
     * either name reaches the same entry.
     */
    public static final String rawTextSlot0 = "\u00f4\u00ac";
    public static final String rawTextSlotZ = "\u00f4\u00ac";
    /**
     * DEFAULT_FONT, DEFAULT_EN_FONT and DEFAULT_FONT_2 are three distinct strings, so none of them
     * falls back to another.
     */
    public static final String defaultFont = "DEFAULT_FONT";
    public static final String defaultEnFont = "DEFAULT_EN_FONT";
    public static final String defaultFont2 = "DEFAULT_FONT_2";
    public static final String lastSuccessReplyV1 = "LAST_SUCCESS_REPLY_V1";
    public static final String commitFeedback = "IS_COMMIT_FEEDBACK";
    public static final String fontSettingShow = "FONT_SETTING_SHOW";
    /**
     * The V1 night mode flag and the two NIGHT_MODE_VALUE keys are independent, and the SYSTEM_
     * prefix makes SYSTEM_NIGHT_MODE_VALUE a separate entry from NIGHT_MODE_VALUE.
     */
    public static final String currentNightModeV1 = "IS_CURRENT_NIGHT_MODE_V1";
    public static final String systemNightModeValue = "SYSTEM_NIGHT_MODE_VALUE";
    public static final String nightModeValue = "NIGHT_MODE_VALUE";
    public static final String adjustInSystemNight = "IS_ADJUST_IN_SYSTEM_NIGHT";
    public static final String tapTranslateEnable = "IS_TAP_TRANSLATE_ENABLE";
    public static final String currentKzKeyboardRow = "CURRENT_KZ_KEYBOARD_ROW";
    @Deprecated
    public static final String currentKeyboardHeightV1Hor = "CURRENT_KEYBOARD_HEIGHT_V1_HOR";
    public static final String currentKeyboardHeightV1HorChanged = "CURRENT_KEYBOARD_HEIGHT_V1_HOR_CHANGED";
    public static final String currentKeyboardType = "CURRENT_KEYBOARD_TYPE";
    public static final String showShareWindowV1 = "IS_SHOW_SHARE_WINDOW_V1";
    public static final String firstLaunch = "IS_FIRST_LAUNCH";
    /**
     * KEY_BACKUP_SUBS_INFO keeps a KEY_ prefix inside its literal, while the inapp_ and subsc_
     * keys are lower case, so each must be used exactly as written.
     */
    public static final String lastBuySubs = "LAST_BUY_SUBS";
    public static final String backupSubsInfo = "KEY_BACKUP_SUBS_INFO";
    public static final String inappPurchaseToken = "inapp_purchase_token";
    public static final String inappOrderInfo = "inapp_order_info";
    public static final String subscOrderInfo = "subsc_order_info";
    public static final String imeGuideShow = "IS_IME_GUIDE_SHOW";
    public static final String importedSpf = "IS_IMPORTED_SPF";
    public static final String utilData = "util_data";
    public static final String applicationVersionCode = "APPLICATION_VERSION_CODE";
    public static final String firstOnKey = "IS_FIRST_ONKEY";
    public static final String lastBackupTime = "LAST_BACKUP_TIME";
    /**
     * Each language has its own number type and view type literal, and AR_PERSIAN_NUMBER_VIEW_TYPE
     * is a single key, not built from the AR and FR ones.
     */
    public static final String enNumberType = "EN_NUMBER_TYPE";
    public static final String arNumberType = "AR_NUMBER_TYPE";
    public static final String frNumberType = "FR_NUMBER_TYPE";
    public static final String enNumberViewType = "EN_NUMBER_VIEW_TYPE";
    public static final String arPersianNumberViewType = "AR_PERSIAN_NUMBER_VIEW_TYPE";
    public static final String inappUploadId = "inapp_upload_id";
    public static final String inappUploadStatus = "inapp_upload_status";
    /**
     * KEY_TASK_RED_DAY is upper case, while the task_config_, task_share_ and task_host_ keys
     * after it are lower case with underscores.
     */
    public static final String taskRedDay = "KEY_TASK_RED_DAY";
    public static final String taskConfigInterval = "task_config_interval";
    public static final String taskConfigLastRequest = "task_config_last_request";
    public static final String taskConfigShareLink = "task_config_share_link";
    public static final String taskConfigShareList = "task_config_share_list";
    public static final String taskConfigShareDetail = "task_config_share_detail";
    public static final String taskConfigShareInterval = "task_config_share_interval";
    public static final String taskShareLastRequest = "task_share_last_request";
    public static final String taskShareLinkUrl = "task_share_link_url";
    public static final String taskRequestHost = "task_request_host";
    public static final String taskHostRequestInterval = "task_host_request_interval";
    public static final String taskHostLastRequest = "task_host_last_request";
    public static final String keyDownloadId = "key_download_id";
    public static final String keyFileName = "key_file_name";
    /**
     * isUpload_invite and inviter_accountId mix camel case and underscores inside one literal and
     * match only in exactly this form.
     */
    public static final String uploadInvite = "isUpload_invite";
    public static final String inviterAccountId = "inviter_accountId";
    // 推送
    public static final String pushInfo = "PUSH_INFO";
    public static final String t9Timeout = "IS_T9_TIMEOUT";

    /**
     * The three DEFAULT_*_SIZE and PERCENT keys are independent literals with no shared entry.
     */
    public static final String defaultKeyboardSize = "DEFAULT_KEYBOARD_SIZE";
    public static final String defaultCandidateSize = "DEFAULT_CANDIDATE_SIZE";
    public static final String defaultKeyTextPercent = "DEFAULT_KEY_TEXT_PERCENT";
    @Deprecated
    public static final String currentKeyboardHeightV1 = "CURRENT_KEYBOARD_HEIGHT_V1";
    /**
     * The guide keys mix IS_-prefixed literals with unprefixed ones such as SYMBOL_GUIDE_KEY,
     * IME_VOICE_GUIDE and GUIDE_DOUBLE_SPACE, and the field names do not show which form each
     * uses.
     */
    public static final String symbolGuideKey = "SYMBOL_GUIDE_KEY";
    public static final String showKzRowGuide = "IS_SHOW_KZ_ROW_GUIDE";
    public static final String transliterateOpenGuide = "IS_TRANSLITERATE_OPEN_GUIDE";
    public static final String imeVoiceGuide = "IME_VOICE_GUIDE";
    public static final String showArabicLayoutGuide = "SHOW_ARABIC_LAYOUT_GUIDE";
    public static final String showBoomTextGuide = "IS_SHOW_BOOM_TEXT_GUIDE";
    public static final String joinKeyGuide = "IS_JOIN_KEY_GUIDE";
    public static final String predictGuide = "IS_PREDICT_GUIDE";
    public static final String suggestionGuide = "IS_SUGGESTION_GUIDE";
    public static final String guideDoubleSpace = "GUIDE_DOUBLE_SPACE";
    public static final String guideEnterLongPress = "GUIDE_ENTER_LONG_PRESS";
    public static final String translateGuide = "IS_TRANSLATE_GUIDE";
    public static final String defaultKeyboardHeightV1 = "DEFAULT_KEYBOARD_HEIGHT_V1";
    public static final String selectedIme = "SELECTED_IME";
    public static final String userTabRecent = "IS_USER_TAB_RECENT";
    public static final String emojiTabClicked = "IS_EMOJI_TAB_CLICKED";
    public static final String editorTypeface = "editor_typeface";
    /**
     * The field is named clicked, but its literal is IS_CLICK, so search for that text when
     * tracing its uses.
     */
    public static final String clicked = "IS_CLICK";
    public static final String transliterateNotCloseTime = "TRANSLITERATE_NOT_CLOSE_TIME";
    public static final String quickToolGuide = "IS_QUICK_TOOL_GUIDE";
    public static final String quickToolOpenV1 = "IS_QUICK_TOOL_OPEN_V1";
    public static final String showEnFr = "IS_SHOW_ENFR";
    /**
     * IS_TRANSLATE_OPEN_V10 here and IS_TRANSLATE_OPEN_V1 further down are separate literals, and
     * neither one reads the other's value.
     */
    public static final String translateOpenV10 = "IS_TRANSLATE_OPEN_V10";
    public static final String lastDailyReport = "LAST_DAILY_REPORT";
    public static final String imageEditor = "imageEditor";
    public static final String faceScroll = "IS_FACE_SCROLL";
    public static final String autoScroll = "IS_AUTO_SCROLL";
    public static final String slideSetting = "slide_setting";
    /**
     * The four PASTE_LOCK_* keys are independent strings that share a prefix, so no one of them
     * implies another is present.
     */
    public static final String pasteLockStrategy = "PASTE_LOCK_STRATEGY";
    public static final String pasteLockPwd = "PASTE_LOCK_PWD";
    public static final String pasteLockNeedLock = "PASTE_LOCK_NEED_LOCK";
    public static final String pasteLockUsed = "PASTE_LOCK_USED";
    public static final String bufferVersion = "BUFFER_VERSION";
    /**
     * The float and candidate translate order keys are separate literals, so each order is looked
     * up on its own.
     */
    public static final String floatTranslateOutputV1 = "FLOAT_TRANSLATE_OUTPUT_V1";
    public static final String floatTranslateOrder = "FLOAT_TRANSLATE_ORDER";
    public static final String candidateTranslateOrder = "CANDIDATE_TRANSLATE_ORDER";
    public static final String imeConfigDriveFile = "IME_CONFIG_DRIVE_FILE";

    public static final String transliterateOpenTime = "TRANSLITERATE_OPEN_TIME";
    public static final String emojiSupportShow = "IS_EMOJI_SUPPORT_SHOW";
    public static final String currentKeyboardHeightV1Changed = "CURRENT_KEYBOARD_HEIGHT_V1_CHANGED";
    public static final String userDictCountLang = "USER_DICT_COUNT_LANG";
    public static final String firstRecognized = "IS_FIRST_RECOGNIZED";
    public static final String replaceTextNeeded = "IS_REPLACE_TEXT_NEEDED";
    public static final String googleAnalytics = "GoogleAnalytics";
    public static final String keyText = "REPLACE_WITH_KEY";
    public static final String notificationPermissionTime = "NOTIFICATION_PERMISSION_TIME";
    public static final String skinBackupUrl = "SKIN_BACKUP_URL";
    public static final String recentTenorSearch = "RECENT_TENOR_SEARCH";
    public static final String kzHelp = "IS_KZ_HELP";
    public static final String kzAutoCaps = "IS_KZ_AUTO_CAPS";
    public static final String cursorTimeout = "CURSOR_TIMEOUT";
    public static final String extraKeyOpen = "EXTRA_KEY_OPEN";
    public static final String toastExpressionManagerTime = "TOAST_EXPRESSION_MANAGER_TIME";
    public static final String cursorRow = "IS_CURSOR_ROW";
    public static final String comboTime = "COMBO_TIME";
    public static final String translateType = "TRANSLATE_TYPE";
    /**
     * The translate host, retry host and retry suffix keys are three distinct literals, and none
     * is derived from another.
     */
    public static final String lastTranslateOpenReq = "LAST_TRANSLATE_OPEN_REQ";
    public static final String translateHost = "TRANSLATE_HOST";
    public static final String translateRetryHost = "TRANSLATE_RETRY_HOST";
    public static final String translateRetrySuffix = "TRANSLATE_RETRY_SUFFIX";
    public static final String miniSettingGuideKey = "MINI_SETTING_GUIDE_KEY";
    public static final String latin2arabicVer = "LATIN2ARABIC_VER";
    public static final String emojiCombineFuncToast = "EMOJI_COMBINE_FUNC_TOAST";
    public static final String translateOpenV1 = "IS_TRANSLATE_OPEN_V1";
    public static final String currentVersionIsSlideInput = "SP_CURRENT_VERSION_IS_SLIDE_INPUT"; // 当前版本滑动输入是否开启
    public static final String lastVersionIsSlideInput = "SP_LAST_VERSION_IS_SLIDE_INPUT";// 上一个版本滑动输入是否开启
    /**
     * SP_SLIDE_INPUT_OPEN is a third literal, separate from both the current and the last version
     * keys above.
     */
    public static final String slideInputOpen = "SP_SLIDE_INPUT_OPEN";
    /**
     * The literal sits on the next line, and the line break is only formatting that adds nothing
     * to the string.
     */
    public static final String hasShowAutoCorrectCommit =
            "HAS_SHOW_AUTO_CORRECT_COMMIT";
    public static final String autoCorrectCommitOpenEn =
            "IS_AUTO_CORRECT_COMMIT_OPEN_EN";
    /**
     * The EN, FR, FOUR and AR suffixes give four distinct literals, one per variant.
     */
    public static final String autoCorrectCommitOpenFr = "IS_AUTO_CORRECT_COMMIT_OPEN_FR";

    public static final String autoCorrectCommitOpenFour = "IS_AUTO_CORRECT_COMMIT_OPEN_FOUR";
    public static final String autoCorrectCommitOpenAr = "IS_AUTO_CORRECT_COMMIT_OPEN_AR";

    public static final String autoCorrectFirstOpen =
            "AUTO_CORRECT_FIRST_OPEN";
    public static final String autoCorrectInstallTime =
            "AUTO_CORRECT_INSTALL_TIME";
    public static final String autoCorrectUpdate =
            "IS_AUTO_CORRECT_UPDATE";
    public static final String autoCheckMain =
            "IS_AUTO_CHECK_MAIN";

    public static final String expressBackupUrl = "EXPRESS_BACKUP_URL";
    public static final String numberRow = "IS_NUMBER_ROW";
    public static final String emojiBackupUrl = "EMOJI_BACKUP_URL";
    public static final String expressBoardMakerType = "EXPRESS_BOARD_MAKER_TYPE";
    /**
     * QUICK_TEXT_UPDATED and QUICK_TEXT_UPDATED_2 are distinct strings, so a flag saved under one
     * is not seen through the other.
     */
    public static final String quickTextString = "QUICK_TEXT_STRING";
    public static final String quickTextUpdated = "QUICK_TEXT_UPDATED";
    public static final String quickTextUpdated2 = "QUICK_TEXT_UPDATED_2";
    public static final String quickTextFile = "QUICK_TEXT_FILE";
    public static final String symbolLockStatus = "SYMBOL_LOCK_STATUS";
    public static final String keyboardTextChange = "KEYBOARD_TEXT_CHANGE";
    /**
     * The SETTING_* keys share a prefix only by convention; each literal is its own entry.
     */
    public static final String settingAutoSuggest = "SETTING_AUTO_SUGGEST";
    public static final String settingAutoSpace = "SETTING_AUTO_SPACE";
    public static final String settingSymbolSpaceDelete = "SETTING_SYMBOL_SPACE_DELETE";
    public static final String settingPredictable = "SETTING_PREDICTABLE";
    /**
     * The literal is used exactly as spelled, WINDOWN_SHOW_TIME, so search for that text and not
     * the field name when tracing its uses.
     */
    public static final String windowShowTime = "WINDOWN_SHOW_TIME";
}
