package com.lorrelix.ime.view;

/** A suggestion the user started to drag off the candidate bar: what it is and where. */
public class ScrollInfo {
    public final String word;
    public final int position;
    /** The kind of suggestion, passed on to the deletion (1 bad word, other: incorrect word). */
    public final int type;
    public final int x;
    public final int y;

    public ScrollInfo(String word, int position, int type, int x, int y) {
        this.word = word;
        this.position = position;
        this.type = type;
        this.x = x;
        this.y = y;
    }
}
