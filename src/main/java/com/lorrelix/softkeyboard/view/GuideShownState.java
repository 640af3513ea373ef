/*
 * Holds one app-wide flag, created lazily through a holder class, that says whether the guide has
 * been shown. The flag is loaded from preferences once and written back only when it changes.
 * showGuide sets the flag true before opening the layout select view, so later calls do nothing
 * until the flag is reset to false.
 */
package com.lorrelix.softkeyboard.view;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.LorrelixSoftKeyboard;

public class GuideShownState {
    private static final String GUIDE_KEY = "QFT9_GUIDE";

    private boolean guideShown;

    public static GuideShownState getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    /**
     * Skipping an unchanged value avoids a redundant preference write.
     */
    public void setGuideShown(boolean guideShown) {
        if (this.guideShown != guideShown) {
            this.guideShown = guideShown;
            PrefsUtils.putBoolean(GUIDE_KEY, guideShown);
        }
    }

    public void showGuide(LorrelixSoftKeyboard keyboard) {
        if (!guideShown) {
            setGuideShown(true);
            keyboard.showLayoutSelectView(true);
        }
    }

    private GuideShownState() {
        // Read back from preferences: false until the layout guide has been shown once.
        guideShown = PrefsUtils.getBoolean(GUIDE_KEY, false);
    }

    private static final class InstanceHolder {
        private static final GuideShownState INSTANCE = new GuideShownState();

        static GuideShownState getInstance() {
            return INSTANCE;
        }
    }
}
