package com.lorrelix.api.model;

/** One suggestion of the input helper row: its text and, for repeats, the rate ("×3"). */
public class InputHelperItem {
    private final String text;
    private final String rate;

    public InputHelperItem(String text, String rate) {
        this.text = text;
        this.rate = rate;
    }

    public String getText() {
        return text;
    }

    public String getRate() {
        return rate;
    }
}
