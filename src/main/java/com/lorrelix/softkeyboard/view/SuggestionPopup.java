package com.lorrelix.softkeyboard.view;

import android.widget.PopupWindow;

/** The popup of the suggestion guide shown over the candidate bar. */
public class SuggestionPopup extends PopupWindow {
}
