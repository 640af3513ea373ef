package com.lorrelix.softkeyboard;

import com.lorrelix.api.model.MiniSettingAdWrap;
import com.lorrelix.api.model.MiniSettingBean;

/** The ad slot of the mini settings; no ad network is part of this build, so it stays empty. */
public class MiniSettingAdTools {
    public static final MiniSettingAdTools INSTANCE = new MiniSettingAdTools();
    private MiniSettingAdWrap adWrap;

    public static MiniSettingAdTools getInstance() {
        return INSTANCE;
    }

    /** Reloads the ad slot. */
    public void refresh() {
    }

    /** The ads to show; null while none were loaded. */
    public MiniSettingAdWrap getAdWrap() {
        return adWrap;
    }

    public boolean isAdEnabled() {
        return adWrap != null;
    }

    public String getInstalledImage(MiniSettingBean.DataBean.MiniSettingDetailItem item) {
        return item.getInstalled_image();
    }

    public String getNotInstalledImage(MiniSettingBean.DataBean.MiniSettingDetailItem item) {
        return item.getNot_install_image();
    }
}
