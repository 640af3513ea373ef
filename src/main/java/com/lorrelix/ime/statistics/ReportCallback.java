package com.lorrelix.ime.statistics;

/** Told when ReportHelper's feedback-reply work is done. */
public interface ReportCallback {
    void onComplete();
}
