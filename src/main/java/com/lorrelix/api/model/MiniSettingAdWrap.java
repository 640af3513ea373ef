package com.lorrelix.api.model;

import java.util.List;

/** The mini settings' ads of both styles, as one config. */
public class MiniSettingAdWrap {
    private List<MiniSettingBean.DataBean.MiniSettingDetailItem> oldAd;
    private List<NewMiniSettingAd> newAd;

    public List<MiniSettingBean.DataBean.MiniSettingDetailItem> getOldAd() {
        return oldAd;
    }

    public List<NewMiniSettingAd> getNewAd() {
        return newAd;
    }
}
