/*
 * Sends analytics events under the single event id "onExpressionSort". Each call builds a new
 * EventTracker carrying one parameter, either the deleted album name, the album source or the
 * order string, and sends it at once.
 */
package com.lorrelix.pic.expression;

import android.content.Context;

import com.lorrelix.baselibrary.utils.EventTracker;

public class ExpressionSortLogger {
    private static final String EVENT_ID = "onExpressionSort";


    public static void logDeletedAlbum(Context context, String albumName) {
        new EventTracker(context)
                .setEvent(EVENT_ID)
                .addParam("deleted", albumName)
                .send();
    }

    public static void logAlbumSource(Context context,String source){
        new EventTracker(context)
                .setEvent(EVENT_ID)
                .addParam("from",source)
                .send();
    }

    public static void logAlbumOrder(Context context,String order){
        new EventTracker(context)
                .setEvent(EVENT_ID)
                .addParam("order",order)
                .send();
    }
}
