package com.lorrelix.pic.expression.ad;

import com.lorrelix.api.model.GifBoardAdItem;

/** Ads in the expression board; no ad network is part of this build, so none is loaded. */
public class ExpressionAdHelper {
    private static final ExpressionAdHelper INSTANCE = new ExpressionAdHelper();

    public static ExpressionAdHelper getInstance() {
        return INSTANCE;
    }

    /** The sticker-pack ad of an album's grid: none, as no ad is loaded. */
    public GifBoardAdItem getAdItem(String albumName) {
        return null;
    }

    /** The keyboard hid: an ad shown in the board would be counted here. */
    public void onKeyboardHidden() {
    }
}
