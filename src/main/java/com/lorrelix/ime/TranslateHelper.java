package com.lorrelix.ime;

/** The translation candidates of the candidate bar: a pick is committed in place of the word. */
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
            keyboard.commitExpression(text);
        }
    }
}
