package com.lorrelix;

/** A presenter of the MVP pairs, told of its screen's life. */
public interface BasePresenter {

    /** The screen is built; a presenter that loads on its own request does nothing here. */
    default void start() {
    }

    void onPause();

    void onDestroy();

    /** The screen is gone: drop it and stop the work that would call it. */
    void detach();
}
