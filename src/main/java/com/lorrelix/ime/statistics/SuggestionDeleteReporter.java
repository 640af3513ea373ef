/*
 * Sends one "SuggestionDelete" analytics event per call, carrying the removed word and the
 * keyboard and type strings exactly as the caller passes them.
 */
package com.lorrelix.ime.statistics;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;

/** Reports a suggestion the user removed from the dictionary. */
public class SuggestionDeleteReporter {
    public static void report(String word, String keyboard, String type) {
        new EventTracker(BaseApp.context).event("SuggestionDelete")
                .param("word", word)
                .param("keyboard", keyboard)
                .param("type", type)
                .send();
    }
}
