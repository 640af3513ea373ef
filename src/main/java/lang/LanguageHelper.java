package lang;

import app.keyboard.language.ArabicKeyboardHelper;

/** Language of the keyboard by ime type (2 English, 13 Arabic, 15 French, others global). */
public class LanguageHelper {
    /** The keyboard's first language: Arabic. */
    public static int getDefaultLanguageType() {
        return ArabicKeyboardHelper.getArabicImeCode();
    }

    public static String getLanguageName(int languageType) {
        return ArabicKeyboardHelper.getLanguageName(languageType);
    }
}
