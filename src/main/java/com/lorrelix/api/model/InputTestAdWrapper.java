package com.lorrelix.api.model;

/** The ad the typing preview shows: a new-style ad or an old-style list item, one of them set. */
public class InputTestAdWrapper {
    private final NewInputTestAd newAd;
    private final InputPreviewAdBean.DataBean.ItemsBean oldAd;

    public InputTestAdWrapper(NewInputTestAd newAd, InputPreviewAdBean.DataBean.ItemsBean oldAd) {
        this.newAd = newAd;
        this.oldAd = oldAd;
    }

    public NewInputTestAd getNewAd() {
        return newAd;
    }

    public InputPreviewAdBean.DataBean.ItemsBean getOldAd() {
        return oldAd;
    }
}
