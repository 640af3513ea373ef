package com.lorrelix.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.lorrelix.baseapp.BaseApp;

import org.greenrobot.eventbus.EventBus;

import event.ClipChangeEvent;

/**
 * Watches the primary clip. Each new copy is posted as a ClipChangeEvent and offered once: the
 * keyboard's paste bar marks it shown (hide) and used or dismissed (clear).
 */
public class ClipboardUtil {
    private static ClipboardUtil instance;
    private final Context context;
    private final ClipboardManager manager;
    private boolean consumed;
    private int forbidState;

    private ClipboardUtil(Context context) {
        this.context = context;
        manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        consumed = true;
        if (manager != null) {
            manager.addPrimaryClipChangedListener(() -> {
                consumed = false;
                EventBus.getDefault().post(new ClipChangeEvent(getText()));
            });
        }
    }

    public static synchronized ClipboardUtil getInstance() {
        // A new application (process) watches its own clipboard service.
        if (instance == null || instance.context != BaseApp.context) {
            instance = new ClipboardUtil(BaseApp.context);
        }
        return instance;
    }

    /** The text of the primary clip, or "" without one. */
    public String getText() {
        if (manager == null || !manager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(BaseApp.context);
        return text == null ? "" : text.toString();
    }

    /** A copied text that the keyboard has not yet offered. */
    public boolean hasClip() {
        return !consumed && manager != null && manager.hasPrimaryClip();
    }

    /** The clip is on show in the paste bar; it is not offered again. */
    public void hide() {
        consumed = true;
    }

    /** The clip was pasted, translated or dismissed. */
    public void clear() {
        consumed = true;
    }

    /** 2 while the keyboard is shown (the keyboard offers the clip), 1 otherwise. */
    public void setForbidState(int state) {
        forbidState = state;
    }
}
