package com.lorrelix.view;

/** Told when a number of the input helper's number row is pressed. */
public interface HelperClickListener {
    void onNumberKeyPressed(String text);
}
