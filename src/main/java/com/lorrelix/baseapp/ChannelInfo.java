package com.lorrelix.baseapp;

import android.content.Context;
import android.graphics.Point;

import com.facebook.device.yearclass.YearClass;

import effect.EffectView;

/** How this build places the key effect layer over the window. */
public class ChannelInfo {
    /** The device's year class: effects that need a newer device stay off below 2014. */
    public static final int year = YearClass.get(BaseApp.context);
    /** Where the app was installed from, as the servers are told it. */
    public static final String channel = com.lorrelix.baselibrary.utils.AppUtil.getChannel(BaseApp.context);

    /** The effect layer measures y from the top of the window content. */
    public static boolean usesBottomOrigin() {
        return false;
    }

    public static EffectView createEffectView(Context context) {
        return new EffectView(context);
    }

    /**
     * The offset of the effect layer for a keyboard background of the given size inside a window
     * content of contentHeight: the layer starts where the keyboard background starts.
     */
    public static Point computeOffset(int width, int contentHeight, int backgroundHeight) {
        return new Point(0, Math.max(0, contentHeight - backgroundHeight));
    }
}
