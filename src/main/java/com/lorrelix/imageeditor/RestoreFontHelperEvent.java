package com.lorrelix.imageeditor;

/** Asks the keyboard to bring back the font helper after the editor closed. */
public class RestoreFontHelperEvent {
}
