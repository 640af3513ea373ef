package editor;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/** Reads what kind of field an EditorInfo describes. */
public class EditorInfoHelper {
    /** Guides are shown only over plain text fields (no password, number, phone or date field). */
    public static boolean shouldShowGuide(EditorInfo info) {
        if (info == null) {
            return false;
        }
        int inputType = info.inputType;
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return false;
        }
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }
}
