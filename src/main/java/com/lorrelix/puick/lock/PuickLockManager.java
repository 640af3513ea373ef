package com.lorrelix.puick.lock;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/**
 * The lock of the locked clipboard items: enabled once the user set it up; mode 2 while the items
 * are locked, 1 while they are open.
 */
public class PuickLockManager {
    public static final PuickLockManager INSTANCE = new PuickLockManager();
    private int mode = 2;

    public boolean isEnabled() {
        return PrefsUtils.getBoolean("PASTE_LOCK_OPEN", false);
    }

    public int getMode() {
        return mode;
    }

    /** A tap on the lock opens (true) or locks the items. */
    public void onLockTap(boolean open) {
        mode = open ? 1 : 2;
    }
}
