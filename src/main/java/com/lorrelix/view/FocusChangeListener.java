package com.lorrelix.view;

/** Told when the keyboard's own edit box (translate, search) gains or loses focus. */
public interface FocusChangeListener {
    void onFocusChanged(boolean hasFocus);
}
