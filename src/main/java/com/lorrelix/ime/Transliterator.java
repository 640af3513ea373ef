package com.lorrelix.ime;

import android.content.Context;

import com.lorrelix.ime.view.TranslateCandidateView;

import java.util.ArrayList;
import java.util.List;

/**
 * The typing path while the English keyboard writes into the translate panel (Franco mode): the
 * same word engine as CandidateManager, its candidates shown in the panel's list as well as in the
 * bar. It runs only while the panel is open; leaving it ends the typed word.
 */
public class Transliterator extends CandidateManager {

    public Transliterator(LorrelixSoftKeyboard service, Context context) {
        super(service, context);
    }

    @Override
    public void refresh() {
        super.refresh();
        TranslateCandidateView panel = service.getTranslateCandidateView();
        if (panel != null) {
            List<String> texts = new ArrayList<>();
            for (Candidate candidate : candidates) {
                texts.add(candidate.getText());
            }
            panel.setCandidate(texts);
        }
    }

    /** The panel is shown again for the English keyboard: the engine takes its dictionary. */
    public void onResume() {
        onKeyboardChanged();
    }

    public void onPause() {
        finishComposing();
    }

    public void onWindowHidden() {
        finishComposing();
    }

    public void onFinishInputView() {
        finishComposing();
    }

    public void onTranslateClosed() {
        reset();
    }

    public void resetAll() {
        reset();
    }

    /** The word in front is committed, as a space would. */
    public void commitTopCandidate() {
        commitFirst("from_first");
    }
}
