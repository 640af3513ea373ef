package com.lorrelix.ime.view;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;

/** Reports use of the input helper row (mode: 1 email, 2 url, 3 number row, 6/7 emoji ...). */
public class InputHelpLogger {
    public static void logItem(String text, int mode) {
        new EventTracker(BaseApp.context).event("InputHelper").param("click", text).param("mode", mode).send();
    }

    public static void logClose(int mode) {
        new EventTracker(BaseApp.context).event("InputHelper").param("close", mode).send();
    }
}
