package com.lorrelix.keyboard;

/** A keyboard layout's callbacks to the input method. */
public class KeyboardLayout {
    /** The symbol list beside the keys was tapped. */
    public interface SymbolClickListener {
        void onSymbolKey();
    }
}
