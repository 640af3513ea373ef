package com.lorrelix.ime.cursor;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.util.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hands text read on another thread to the waiting one. A wait that runs out counts one cursor
 * timeout (CURSOR_TIMEOUT, reported daily) and gives the fallback.
 */
public class TextResultHolder {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile String result;

    public void setResult(String text) {
        result = text;
        done.countDown();
    }

    public String awaitResult(String fallback, Long timeoutMs, String from) {
        try {
            if (done.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                return result;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        PrefsUtils.putInt("CURSOR_TIMEOUT", PrefsUtils.getInt("CURSOR_TIMEOUT", 0) + 1);
        Logger.debug("TextResultHolder", "text read timed out: " + from);
        return fallback;
    }
}
