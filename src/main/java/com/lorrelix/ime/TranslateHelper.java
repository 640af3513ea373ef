package com.lorrelix.ime;

/** The translate panel's candidates (Franco mode): a pick is committed in place of the typed word. */
public class TranslateHelper {
    private final LorrelixSoftKeyboard keyboard;
    private boolean open = true;

    public TranslateHelper(LorrelixSoftKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    public void close() {
        open = false;
    }

    public void onCandidateSelected(String text, int position, String from) {
        if (open && text != null) {
            keyboard.getFloatingHelper().pickCandidate(text, position, from);
        }
    }
}
