package com.lorrelix.imageeditor;

/** Asks the keyboard to close the boom text of the font helper. */
public class CloseBoomTextEvent {
}
