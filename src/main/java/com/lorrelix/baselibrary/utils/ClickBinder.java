/*
 * Reports the ad items of a RecyclerView as exposed. exposeIfNeeded walks the attached children,
 * and each adapter position that is visible, is an ad according to isAd and has not been reported
 * since the last reset goes to onExposed once, with its view. reset clears the record so that
 * positions count again.
 */
package com.lorrelix.baselibrary.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Counts the exposure of the ad items of a list: each ad position shown on screen is reported once
 * until reset.
 */
public class ClickBinder {
    private final RecyclerView recyclerView;
    private final Function1<Integer, Boolean> isAd;
    private final Function2<Integer, View, Unit> onExposed;
    private final Set<Integer> exposed = new HashSet<>();

    public ClickBinder(RecyclerView recyclerView, Function1<Integer, Boolean> isAd, Function2<Integer, View, Unit> onExposed) {
        this.recyclerView = recyclerView;
        this.isAd = isAd;
        this.onExposed = onExposed;
    }

    public void exposeIfNeeded() {
        Rect rect = new Rect();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            // exposed.add comes last, so a position is recorded only after the other checks pass,
            // and it returns false for a position already reported.
            if (position != RecyclerView.NO_POSITION && child.getGlobalVisibleRect(rect)
                    && isAd.invoke(position) && exposed.add(position)) {
                onExposed.invoke(position, child);
            }
        }
    }

    public void reset() {
        exposed.clear();
    }
}
