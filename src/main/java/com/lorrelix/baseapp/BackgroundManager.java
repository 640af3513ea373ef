package com.lorrelix.baseapp;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

/**
 * The back effect of a skin: the skin's "back" image lies behind the keys and lights up around
 * each touched key (the highlight follows the touch, then fades).
 */
public class BackgroundManager {
    public static final BackgroundManager INSTANCE = new BackgroundManager();
    public static final BackgroundManager instance = INSTANCE;

    private boolean hasBackEffect;
    private boolean windowShown;
    private View target;
    private Drawable back;
    private final Point offset = new Point();
    private final Point lastTouch = new Point(-1, -1);

    public void setHasBackEffect(boolean value) {
        hasBackEffect = value;
    }

    public boolean hasBackEffect() {
        return hasBackEffect;
    }

    /** Loads dir/back onto the view's foreground; an empty dir removes the effect. */
    public void apply(String dir, View view) {
        target = view;
        back = null;
        if (hasBackEffect && !TextUtils.isEmpty(dir)) {
            File file = new File(dir, "back");
            if (file.isFile() && view != null) {
                back = new BitmapDrawable(view.getResources(), BitmapFactory.decodeFile(file.getAbsolutePath()));
                back.setAlpha(0);
            }
        }
        if (view != null) {
            view.setForeground(back);
        }
    }

    public boolean isEnabled() {
        return back != null;
    }

    public boolean isActive() {
        return isEnabled() && windowShown;
    }

    /** Where in a key the highlight starts, in percent of the key's size: its centre. */
    public Point getTouchPercent() {
        return new Point(50, 50);
    }

    public void onKeyTouch(int x, int y) {
        if (back == null || target == null) {
            return;
        }
        lastTouch.set(x - offset.x, y - offset.y);
        back.setAlpha(255);
        target.invalidate();
        target.postDelayed(() -> {
            if (back != null) {
                back.setAlpha(0);
                target.invalidate();
            }
        }, 300);
    }

    public void setOffset(int x, int y) {
        offset.set(x, y);
    }

    public void onCreateInputView() {
        lastTouch.set(-1, -1);
    }

    public void onWindowShown() {
        windowShown = true;
    }

    public void onWindowHidden() {
        windowShown = false;
        if (back != null) {
            back.setAlpha(0);
        }
    }
}
