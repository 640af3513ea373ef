package com.lorrelix.ime;

/** A word offered in the candidate bar. */
public class Candidate {
    private final String text;
    /** The word corrects what was typed (the engine changed a letter of it). */
    final boolean correction;
    /** The candidate is an emoji offered for the typed word. */
    boolean emoji;

    public Candidate(String text, boolean correction) {
        this.text = text;
        this.correction = correction;
    }

    public String getText() {
        return text;
    }
}
