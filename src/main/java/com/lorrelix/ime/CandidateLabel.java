package com.lorrelix.ime;

/** A candidate as the bar shows it: marked when it corrects the typed word, with an extra text it carries to the pick. */
public class CandidateLabel extends Candidate {
    private String extra;

    public CandidateLabel(String text, boolean marked) {
        super(text, marked);
    }

    public boolean isMarked() {
        return correction;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
