package com.lorrelix.softkeyboard;

/** The ad slot of the mini settings; no ad network is part of this build, so it stays empty. */
public class MiniSettingAdTools {
    public static final MiniSettingAdTools INSTANCE = new MiniSettingAdTools();

    public static MiniSettingAdTools getInstance() {
        return INSTANCE;
    }

    /** Reloads the ad slot. */
    public void refresh() {
    }
}
