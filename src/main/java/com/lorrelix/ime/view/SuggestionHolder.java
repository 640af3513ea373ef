package com.lorrelix.ime.view;

import android.widget.PopupWindow;

/** The popup that holds a long-pressed candidate's actions. */
public class SuggestionHolder extends PopupWindow {
}
