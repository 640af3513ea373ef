package com.lorrelix.pic.expression.ad;

/** Ads in the expression board; no ad network is part of this build, so none is loaded. */
public class ExpressionAdHelper {
    private static final ExpressionAdHelper INSTANCE = new ExpressionAdHelper();

    public static ExpressionAdHelper getInstance() {
        return INSTANCE;
    }

    /** The keyboard hid: an ad shown in the board would be counted here. */
    public void onKeyboardHidden() {
    }
}
