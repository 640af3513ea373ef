package com.lorrelix.ime.statistics;

import com.lorrelix.api.model.TranslateItem;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import java.util.List;

/** Reports statistics of the keyboard's features (translations) to the analytics log. */
public class StatisticsManager {
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /** Reports each translation; fromPopup tells the floating translate from the keyboard's panel. */
    public void reportTranslations(boolean fromPopup, List<TranslateItem> items) {
        for (TranslateItem item : items) {
            new EventTracker(BaseApp.context).event("Translation")
                    .param("pair", item.sourceLang + "-" + item.targetLang)
                    .param("result", item.type)
                    .param("length", item.source == null ? 0 : item.source.length())
                    .param("popup", fromPopup)
                    .send();
        }
        PrefsUtils.putInt("STATS_TRANSLATIONS", PrefsUtils.getInt("STATS_TRANSLATIONS", 0) + items.size());
    }

    /** Sends the translations counted since the last time (daily or not), under the day's stamp, and starts over. */
    public void sendStats(boolean daily, String stamp) {
        new EventTracker(BaseApp.context).event("Stats")
                .param("stamp", stamp)
                .param("daily", daily)
                .param("translations", PrefsUtils.getInt("STATS_TRANSLATIONS", 0))
                .send();
        PrefsUtils.putInt("STATS_TRANSLATIONS", 0);
    }
}
