package com.lorrelix.ime;

import io.reactivex.disposables.Disposable;

/** Runs the translation request for the translate candidates. */
public class TranslateCandidateController {
    private Disposable request;

    /** Cancels a running translation. */
    public void stopTranslate() {
        if (request != null) {
            request.dispose();
            request = null;
        }
    }
}
