/*
 * Keeps a process-wide ring of the last 20 keyboard events, each stamped with the current time in
 * milliseconds; the input-view and font hooks turn their arguments into event text for
 * recordEvent.
 */
package com.lorrelix.baselibrary.utils;

import android.view.inputmethod.EditorInfo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the last few keyboard events (editor package, floating state, chosen font) that a
 * feedback report attaches.
 */
public class FeedInfoUtils {
    private static final int MAX = 20;
    private static final FeedInfoUtils INSTANCE = new FeedInfoUtils();
    private final Deque<String> events = new ArrayDeque<>();

    public static FeedInfoUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void recordEvent(String event) {
        // At capacity the oldest entry is dropped before the new one is added, so the deque never
        // grows beyond MAX.
        if (events.size() == MAX) {
            events.removeFirst();
        }
        events.addLast(System.currentTimeMillis() + " " + event);
    }

    public void onStartInputView(EditorInfo info) {
        if (info != null) {
            recordEvent("input:" + info.packageName + "/" + info.inputType);
        }
    }

    public void onFontSelected(String fontName) {
        recordEvent("font:" + fontName);
    }
}
