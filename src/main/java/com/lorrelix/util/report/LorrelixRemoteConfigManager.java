package com.lorrelix.util.report;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/**
 * The app's remote configuration. No remote configuration service is part of this build: a fetch
 * stamps the time of the attempt and the stored values stay.
 */
public class LorrelixRemoteConfigManager {
    private static final LorrelixRemoteConfigManager INSTANCE = new LorrelixRemoteConfigManager();

    public static LorrelixRemoteConfigManager getInstance() {
        return INSTANCE;
    }

    public void fetchConfig() {
        PrefsUtils.putLong("REMOTE_CONFIG_FETCH_TIME", System.currentTimeMillis());
    }

    public void refreshConfig() {
        fetchConfig();
    }
}
