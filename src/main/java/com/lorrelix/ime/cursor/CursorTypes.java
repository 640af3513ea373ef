/*
 * Splits an editor's input type into its class and variation bits to pick out password and email
 * fields.
 */
package com.lorrelix.ime.cursor;

import android.text.InputType;

/** Kinds of editor field read from an input type. */
public class CursorTypes {
    public static boolean isPasswordType(int inputType) {
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        int cls = inputType & InputType.TYPE_MASK_CLASS;
        // A variation counts only together with its class, since text and number variations share
        // values: a text URI field has the same variation bits as a number password and would
        // otherwise be taken for one.
        return cls == InputType.TYPE_CLASS_TEXT && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || cls == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    public static boolean isEmailType(int inputType) {
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }
}
