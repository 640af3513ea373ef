package com.lorrelix.expressmaker;

/** A maker page's adapter that keeps the row to scroll back to when its page is shown again. */
public interface ExpressPageAdapter {
    int getSavedPosition();
}
