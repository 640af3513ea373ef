/*
 * Supplies the Arabic keyboard's setup and mappings for an input method. It builds the ordered
 * list of keyboard configs from saved preferences and layout settings, converts between IME codes,
 * view ids and keyboard names, and swaps in right-to-left delete and enter icons. The icon methods
 * share the static enterIconNeeded flag. updateForEditor sets it from the editor's action before
 * calling applyArabicIcons, and applyIconWithFallback reads the same flag, so calling the icon
 * methods directly uses whatever value the last editor left. Where a code or id is unknown,
 * several mappings fall back to the Arabic code 13 or to the global-language helper.
 */
package app.keyboard.language;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.lantarex.ime.EngineFlags;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.hand.HandWriteConfig;
import com.lorrelix.ime.enfr.EnFrLayoutConfig;
import com.lorrelix.ime.enfr.EnFrManager;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.KeyInfo;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.skin.StateIcon;
import com.lorrelix.softkeyboard.view.ArabicNumSettings;
import com.lorrelix.view.common.LanguageItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArabicKeyboardHelper {

    /**
     * Set by updateForEditor from needsEnterIcon; true means the Arabic enter icon should replace
     * the current one. It starts false, so no enter icon is applied before the first editor
     * update.
     */
    private static boolean enterIconNeeded;

    public static void applyArabicIcons(SoftKeyboard2 softKeyboard) {
        String keyboardName = softKeyboard.getKeyboardName();
        // Only the Arabic letter, Arabic number and symbolA keyboards get the mirrored icons; any
        // other keyboard returns untouched. isArabicKeyboard is therefore true wherever it is
        // passed on below, which lets applyIconWithFallback load the skin's own Arabic icon when
        // one exists.
        boolean isArabicKeyboard = "arabic".equals(keyboardName) || "number_arabic".equals(keyboardName) || "symbolA".equals(keyboardName);
        if (!isArabicKeyboard) {
            return;
        }
        // Without a skin, both icons go straight through the fallback, which mirrors the standard
        // icons when no Arabic ones are available.
        if (!SkinManager.isUsingSkin()) {
            applyIconWithFallback(softKeyboard, "ic_key_delete_arabic.png", isArabicKeyboard);
            applyIconWithFallback(softKeyboard, "ic_key_enter_arabic.png", isArabicKeyboard);
            return;
        }
        Map<String, KeyInfo> keyInfoMap = SkinManager.getKeyInfoMap();
        // Skin key info is looked up under the keyboard-specific key, e.g. "arabic-5", and under
        // the generic "-5".
        KeyInfo deleteKeyInfo = keyInfoMap.get(keyboardName + "-5");
        // If neither entry exists, the fallback decides. A generic entry alone, or a
        // keyboard-specific one with no foreground icon name, loads the Arabic delete icon from
        // the skin. A keyboard-specific entry with an icon name leaves the delete icon as the skin
        // set it.
        if (deleteKeyInfo == null && keyInfoMap.get("-5") == null) {
            applyIconWithFallback(softKeyboard, "ic_key_delete_arabic.png", isArabicKeyboard);
        } else if (deleteKeyInfo == null || TextUtils.isEmpty(deleteKeyInfo.getForeIconName())) {
            try {
                Drawable drawable = SkinManager.getSkinDrawable(BaseApp.appContext, "ic_key_delete_arabic.png", 0);
                softKeyboard.setDeleteIcon(drawable);
            } catch (Exception e) {
                // A failed skin load drops back to the mirrored or bundled icon.
                applyIconWithFallback(softKeyboard, "ic_key_delete_arabic.png", isArabicKeyboard);
            }
        }
        // In skin mode the enter icon is set here only when enterIconNeeded is set. The fallback
        // path after an exception checks it too.
        if (enterIconNeeded) {
            try {
                Drawable drawable = SkinManager.getSkinDrawable(BaseApp.appContext, "ic_key_enter_arabic.png", 0);
                softKeyboard.setEnterIcon(drawable);
            } catch (Exception e) {
                applyIconWithFallback(softKeyboard, "ic_key_enter_arabic.png", isArabicKeyboard);
            }
        }
    }

    private static float computeKeyWidthRatio(Context context) {
        // Returns the width ratio used for both number keyboards: display width minus two gaps,
        // scaled by a fixed factor, over the full width. For example, 1080 px wide with a 6 px gap
        // gives 1068 × 0.8305 / 1080 ≈ 0.821.
        int gapWidth = (int) DimenUtils.getDimen(R.dimen.d_2);
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        return (float) ((displayWidth - gapWidth - gapWidth) * 0.8305084611519562 / displayWidth);
    }

    public static void applyIcon(SoftKeyboard2 SoftKeyboard, String iconName) {
        // Passing false means nothing happens when the skin already has iconName; only the
        // mirrored substitute for a missing icon can apply.
        applyIconWithFallback(SoftKeyboard, iconName, false);
    }

    public static void applyIconWithFallback(SoftKeyboard2 SoftKeyboard, String iconName, boolean fromFallback) {
        boolean available = SkinManager.hasSkinIcon(BaseApp.appContext, iconName);
        // When the skin lacks the Arabic icon, the generic backspace or enter image is flipped
        // horizontally instead. With default icons, the drawable (or the bundled resource) is
        // mirrored and tinted with the skin's key text color; otherwise the raw skin bitmap is
        // mirrored untinted. A null result leaves the key's icon unchanged.
        if (!available) {
            if ("ic_key_delete_arabic.png".equals(iconName)) {
                Drawable deleteIcon;
                if (SkinManager.useDefaultIcons) {
                    deleteIcon = mirrorDrawable(SkinManager.getSkinDrawable(BaseApp.appContext, "ic_key_backspace.png", R.drawable.sym_keyboard_delete_before));
                    if (deleteIcon != null) {
                        deleteIcon = SkinManager.tintDrawable(deleteIcon, SkinManager.getSkin().getKeyTextColor());
                    }
                } else {
                    deleteIcon = mirrorBitmapToDrawable(SkinManager.getSkinBitmap(BaseApp.appContext, "ic_key_backspace.png"));
                }
                if (deleteIcon != null) {
                    SoftKeyboard.setDeleteIcon(deleteIcon);
                }
            }
            // The enter icon is replaced only when enterIconNeeded is set, so send, next, done and
            // search actions whose skin has its own icon keep that icon.
            if ("ic_key_enter_arabic.png".equals(iconName) && enterIconNeeded) {
                Drawable enterIcon;
                if (SkinManager.useDefaultIcons) {
                    enterIcon = mirrorDrawable(SkinManager.getSkinDrawable(BaseApp.appContext, "ic_key_enter.png", R.drawable.sym_keyboard_return));
                    if (enterIcon != null) {
                        enterIcon = SkinManager.tintDrawable(enterIcon, SkinManager.getSkin().getKeyTextColor());
                    }
                } else {
                    enterIcon = mirrorBitmapToDrawable(SkinManager.getSkinBitmap(BaseApp.appContext, "ic_key_enter.png"));
                }
                if (enterIcon != null) {
                    SoftKeyboard.setEnterIcon(enterIcon);
                }
            }
            return;
        }
        // The skin has the Arabic icon; it is applied only on the fallback path, with the bundled
        // return or delete drawable as the default resource.
        if (fromFallback) {
            if ("ic_key_enter_arabic.png".equals(iconName) && enterIconNeeded) {
                Drawable drawable = SkinManager.getSkinDrawable(BaseApp.appContext, "ic_key_enter_arabic.png", R.drawable.sym_keyboard_return);
                if (drawable != null) {
                    SoftKeyboard.setEnterIcon(drawable);
                }
            }
            if ("ic_key_delete_arabic.png".equals(iconName)) {
                Drawable drawable = SkinManager.getSkinDrawable(BaseApp.appContext, "ic_key_delete_arabic.png", R.drawable.sym_keyboard_delete_after);
                if (drawable != null) {
                    SoftKeyboard.setDeleteIcon(drawable);
                }
            }
        }
    }

    // Flips the bitmap horizontally for right-to-left layouts.
    public static Drawable mirrorBitmapToDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            Matrix matrix = new Matrix();
            // preScale(-1, 1) mirrors across the y axis. createBitmap maps the transformed bounds
            // back to the origin, so the result keeps the same size; true enables filtering.
            matrix.preScale(-1, 1);
            Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return new BitmapDrawable(BaseApp.appContext.getResources(), flipped);
        } catch (Exception e) {
            // Any failure is reported and yields null, so callers skip setting the icon.
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    public static Drawable mirrorDrawable(Drawable drawable) {
        try {
            // Only a BitmapDrawable can be mirrored. Any other type, or null, throws here and
            // returns null.
            return mirrorBitmapToDrawable(((BitmapDrawable) drawable).getBitmap());
        } catch (Exception e) {
            return null;
        }
    }

    public static int getArabicKeyboardId() {
        return 166;
    }

    public static List<KeyboardConfig> buildKeyboardConfigs(Context context) {
        // IS_NUMBER_ROW selects the layouts with a built-in number row and is also passed to the
        // global helper's reload; it defaults to false.
        boolean isNumberRow = PrefsUtils.getBoolean(context, "IS_NUMBER_ROW", false);
        List<KeyboardConfig> list = new ArrayList<>();

        // Computed once and applied to both number keyboards below.
        float extraMargin = computeKeyWidthRatio(context);
        if (isNumberRow) {
            // Layout types 0 and 1 have separate XML files for when isArabicNum is on. Types 2, 3
            // and 4 reuse one XML and set the number row with numberRowType: 8 when isArabicNum is
            // on, 4 otherwise. Any other layout type adds no Arabic keyboard.
            if (EnFrLayoutConfig.getInstance().getLayoutType() == 0) {
                if (ArabicNumSettings.getInstance().isArabicNum()) {
                    list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_with_row_ar).extraXml(20, R.xml.keyboard_english_hand_num).build());
                } else {
                    list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_with_row).extraXml(20, R.xml.keyboard_english_hand_num).build());
                }
            } else if (EnFrLayoutConfig.getInstance().getLayoutType() == 1) {
                if (ArabicNumSettings.getInstance().isArabicNum()) {
                    list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_10_with_row_ar).extraXml(20, R.xml.keyboard_english_hand_num).build());
                } else {
                    list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_10_with_row).extraXml(20, R.xml.keyboard_english_hand_num).build());
                }
            } else if (EnFrLayoutConfig.getInstance().getLayoutType() == 3) {
                int numberRowType = ArabicNumSettings.getInstance().isArabicNum() ? 8 : 4;
                list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_11).extraXml(20, R.xml.keyboard_english_hand_num).numberRowType(numberRowType).build());
            } else if (EnFrLayoutConfig.getInstance().getLayoutType() == 2) {
                int numberRowType = ArabicNumSettings.getInstance().isArabicNum() ? 8 : 4;
                // Layout type 2 is the only one given layoutVariant(2), in both branches.
                list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_dual).extraXml(20, R.xml.keyboard_english_hand_num).numberRowType(numberRowType).layoutVariant(2).build());
            } else if (EnFrLayoutConfig.getInstance().getLayoutType() == 4) {
                int numberRowType = ArabicNumSettings.getInstance().isArabicNum() ? 8 : 4;
                list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_no_dot).extraXml(20, R.xml.keyboard_english_hand_num).numberRowType(numberRowType).build());
            }
            // With French enabled, the Latin slot holds the French layout aliased as "english", so
            // only one of the two is ever added.
            if (EnFrManager.getInstance().isFrenchEnabled()) {
                list.add(KeyboardConfig.builder().name("french").alias("english").xml(R.xml.keyboard_french_with_row).build());
            } else {
                list.add(KeyboardConfig.builder().name("english").xml(R.xml.keyboard_english_with_row).build());
            }
        } else {
            // The same layout types without a number row; each uses the plain handwriting extra
            // XML and none sets numberRowType.
            if (EnFrLayoutConfig.getInstance().getLayoutType() == 0) {
                list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic).extraXml(20, R.xml.keyboard_english_hand).build());
            } else if (EnFrLayoutConfig.getInstance().getLayoutType() == 3) {
                list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_11).extraXml(20, R.xml.keyboard_english_hand).build());
            } else if (EnFrLayoutConfig.getInstance().getLayoutType() == 1) {
                list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_10).extraXml(20, R.xml.keyboard_english_hand).build());
            } else if (EnFrLayoutConfig.getInstance().getLayoutType() == 2) {
                list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_dual).extraXml(20, R.xml.keyboard_english_hand).layoutVariant(2).build());
            } else if (EnFrLayoutConfig.getInstance().getLayoutType() == 4) {
                list.add(KeyboardConfig.builder().name("arabic").xml(R.xml.keyboard_arabic_no_dot).extraXml(20, R.xml.keyboard_english_hand).build());
            }
            if (EnFrManager.getInstance().isFrenchEnabled()) {
                list.add(KeyboardConfig.builder().name("french").alias("english").xml(R.xml.keyboard_french).build());
            } else {
                list.add(KeyboardConfig.builder().name("english").xml(R.xml.keyboard_english).build());
            }
        }

        // The five number and symbol keyboards are added in a fixed order after the letter
        // layouts, whatever the settings.
        list.add(KeyboardConfig.builder().name("number").isNumber(true).xml(R.xml.keyboard_number).widthRatio(extraMargin).build());
        list.add(KeyboardConfig.builder().name("symbolA").isSymbol(true).xml(R.xml.keyboard_symbol_type_a).build());
        list.add(KeyboardConfig.builder().name("symbolB").isSymbol(true).xml(R.xml.keyboard_symbol_type_b).build());
        list.add(KeyboardConfig.builder().name("number_arabic").isNumber(true).xml(R.xml.keyboard_number_o).widthRatio(extraMargin).build());
        list.add(KeyboardConfig.builder().name("symbolANormal").isSymbol(true).xml(R.xml.keyboard_symbol_type_a_normal).build());

        final GlobalLangHelper helper = GlobalLangHelper.INSTANCE;
        // Reload runs before the reads below, which then see the keyboards loaded for this
        // isNumberRow value.
        helper.reloadKeyboards(isNumberRow);
        KeyboardConfig current = helper.getCurrentKeyboard();
        // The current global keyboard is added only if it has a name. Its group is still looked up
        // by that name and appended when the map has an entry.
        if (!TextUtils.isEmpty(current.getName())) {
            list.add(current);
        }
        List<KeyboardConfig> group = helper.getKeyboardGroups().get(current.getName());
        if (group != null) {
            list.addAll(group);
        }
        // Handwriting config receives the finished list, so this step runs last.
        HandWriteConfig.INSTANCE.attachKeyboards(list);
        return list;
    }

    public static int getArabicImeCode() {
        return 13;
    }

    public static String getArabicLanguageName() {
        return "arabic";
    }

    public static int getImeCodeForViewId(int viewId) {
        // -1 marks no match and becomes the Arabic code 13. language_global is checked after the
        // switch and uses the current global keyboard's code. For example, language_1 with French
        // enabled yields 15, and an unknown id yields 13.
        int imeCode = -1;
        switch (viewId) {
            case R.id.language_1:
                imeCode = EnFrManager.getInstance().isFrenchEnabled() ? 15 : 2;
                break;
            case R.id.language_2:
                imeCode = 13;
                break;
        }
        if (viewId == R.id.language_global) {
            imeCode = GlobalLangHelper.INSTANCE.getCurrentKeyboard().getImeCode();
        }
        return imeCode == -1 ? getArabicImeCode() : imeCode;
    }

    public static String getLanguageName(int inputMode) {
        // Codes 2, 13 and 15 map directly. Any other code asks the global helper, and a null or
        // empty answer falls back to "arabic".
        String language = null;
        switch (inputMode) {
            case 2:
                language = "english";
                break;
            case 13:
                language = getArabicLanguageName();
                break;
            case 15:
                language = "french";
                break;
        }
        if (language == null) {
            language = GlobalLangHelper.INSTANCE.getKeyboardIdByType(inputMode);
        }
        return TextUtils.isEmpty(language) ? getArabicLanguageName() : language;
    }

    public static String getLanguageLabel(int inputMode) {
        switch (inputMode) {
            case 2:
                return DimenUtils.getString(R.string.english_keyboard);
            case 13:
                return DimenUtils.getString(R.string.arabic_keyboard);
            case 15:
                return DimenUtils.getString(R.string.french_keyboard);
            // Codes other than 2, 13 and 15, global ones included, get an empty label.
            default:
                return "";
        }
    }

    public static int getViewIdForImeCode(int imeCode) {
        // The global check runs first, so a code that is the current global keyboard's type maps
        // to language_global even if it is 2, 13 or 15. Unknown codes return 0.
        if (GlobalLangHelper.INSTANCE.isCurrentKeyboardType(imeCode)) {
            return R.id.language_global;
        }
        switch (imeCode) {
            case 2:
            case 15:
                return R.id.language_1;
            case 13:
                return getArabicViewId();
            default:
                return 0;
        }
    }

    public static int getArabicViewId() {
        return R.id.language_2;
    }

    public static int getNextImeCode(int currentCode, boolean forward) {
        // Cycles Arabic with the Latin keyboard: 2 goes to 13, 13 goes to 15 when French is
        // enabled or to 2 otherwise, and 15 goes to 13. Any other code goes to 13.
        int next = -1;
        switch (currentCode) {
            case 2:
                next = 13;
                break;
            case 13:
                next = EnFrManager.getInstance().isFrenchEnabled() ? 15 : 2;
                break;
            case 15:
                next = 13;
                break;
        }
        return next == -1 ? getArabicImeCode() : next;
    }

    public static String getKeyboardName(int inputMode) {
        String keyboardName = null;
        switch (inputMode) {
            case 3:
                keyboardName = "latin";
                break;
            case 2:
                keyboardName = "english";
                break;
            case 15:
                keyboardName = "french";
                break;
            case 7:
                keyboardName = "uzbek";
                break;
            case 6:
                keyboardName = "russian";
                break;
            case 11:
                keyboardName = "indonesia";
                break;
            case 14:
                keyboardName = "kzlatin2";
                break;
            case 10:
                keyboardName = "turkmen";
                break;
            case 8:
                keyboardName = "persianios";
                break;
            // Codes 0 and 13 both mean Arabic, using the "arabicNodot" name when the no-dot
            // setting is on. Codes with no entry here use the global keyboard's type.
            case 0:
            case 13:
                if (EnFrLayoutConfig.getInstance().isNoDotEnabled()) {
                    keyboardName = "arabicNodot";
                } else {
                    keyboardName = getArabicLanguageName();
                }
                break;
        }
        if (TextUtils.isEmpty(keyboardName)) {
            return GlobalLangHelper.INSTANCE.getCurrentKeyboard().getKeyboardType();
        }
        return keyboardName;
    }

    public static boolean supportsArabic() {
        return true;
    }

    public static boolean isKeyboardEnabled(KeyboardConfig config) {
        return isKeyboardEnabledFor(config, true);
    }

    public static boolean isKeyboardEnabledFor(KeyboardConfig config, boolean isKeyboard) {
        String language = config.getName();
        // Checked in order: always-enabled configs first, then global keyboards by globalReady,
        // then the config named "arabic" by arabicReady. Every other name, including english and
        // french, depends on latinReady.
        if (config.isAlwaysEnabled()) {
            return true;
        }

        if (config.isGlobalKeyboard()) {
            return EngineFlags.globalReady;
        }

        if ("arabic".equals(language)) {
            return EngineFlags.arabicReady;
        }

        return EngineFlags.latinReady;

    }

    public static boolean needsEnterIcon(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return true;
        }
        try {
            // Masking keeps the action bits plus IME_FLAG_NO_ENTER_ACTION, so when that flag is
            // set no action matches and the result is true. For example, IME_ACTION_SEARCH alone
            // returns true only if the skin has no ic_key_search.png; with the flag added, it
            // returns true regardless.
            int imeAction = editorInfo.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            if (imeAction == EditorInfo.IME_ACTION_SEND) {
                return !SkinManager.hasSkinIcon(BaseApp.appContext, "ic_key_send.png");
            } else if (imeAction == EditorInfo.IME_ACTION_NEXT) {
                return !SkinManager.hasSkinIcon(BaseApp.appContext, "ic_key_next.png");
            } else if (imeAction == EditorInfo.IME_ACTION_DONE) {
                return !SkinManager.hasSkinIcon(BaseApp.appContext, "ic_key_done.png");
            } else if (imeAction == EditorInfo.IME_ACTION_SEARCH) {
                return !SkinManager.hasSkinIcon(BaseApp.appContext, "ic_key_search.png");
            }
        } catch (Exception e) {
            // A failure while checking the skin also counts as needing the Arabic enter icon, as
            // does any action not listed above.
            return true;
        }
        return true;
    }

    public static void setLanguageIcons(Context context, LanguageItemView languageView1,
                                        LanguageItemView languageView2,
                                        LanguageItemView languageView3,
                                        LanguageItemView languageView4) {
        // Each icon is a two-state drawable: the selected image first, then an empty state array
        // as the default. Each state has a skin file name and a bundled fallback resource.
        languageView1.setIconDrawable(SkinManager.createStateListDrawable(context,
                new StateIcon<>(new int[]{android.R.attr.state_selected}, "ic_english_selected.png", R.drawable.ic_english_selected),
                new StateIcon<>(new int[0], "ic_english.png", R.drawable.ic_english)));
        languageView2.setIconDrawable(SkinManager.createStateListDrawable(context,
                new StateIcon<>(new int[]{android.R.attr.state_selected}, "ic_arabic_selected.png", R.drawable.ic_arabic_selected),
                new StateIcon<>(new int[0], "ic_arabic.png", R.drawable.ic_arabic)));
        // Only two language slots are shown; views 3 and 4 get visibility 4, the value of
        // View.INVISIBLE.
        languageView3.setViewVisibility(4);
        languageView4.setViewVisibility(4);
    }

    public static void updateForEditor(SoftKeyboard2 softKeyboard, EditorInfo editorInfo) {
        // The flag must be set before applyArabicIcons, which reads it for the enter key.
        enterIconNeeded = needsEnterIcon(editorInfo);
        applyArabicIcons(softKeyboard);
    }
}
