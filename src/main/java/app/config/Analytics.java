/*
 * Sends analytics events through one static tracker that setTracker installs, and drops every
 * report while it is unset. Download results encode the outcome in which keys they use and round
 * the byte size into buckets.
 */
package app.config;

import android.content.Context;

import com.google.analytics.b_2;

import java.util.HashMap;

import network.NetworkUtils;

public class Analytics {
    private static b_2 tracker;

    public static void reportError(Context context, Throwable throwable) {
        if(tracker == null) return;
        tracker.b(context, throwable);
    }

    public static void setTracker(b_2 tracker) {
        Analytics.tracker = tracker;
    }

    public static void reportAction(Context context, String action){
        HashMap<String,String> map = new HashMap<>();
        map.put("action",action);
        if(tracker == null)return;
        tracker.a(context,"GoogleAnalytics_QW",map);
    }

    public static void reportDownloadResult(Context context, String key, long size, boolean success) {

        HashMap<String,String> map = new HashMap<>();
        String network = NetworkUtils.getNetworkType(context);
        // Success and failure use different key names, so one event carries only the _succ keys or
        // only the _fail keys.
        String reason_key = success ? "reason_succ":"reason_fail";
        String network_key = success ? "network_succ":"network_fail";
        String size_key = success ? "size_succ":"size_fail";
        String size_value;
        // Worked sizes: 500 bytes gives 0.5k; 1024 gives floor(1)+1 = 2k, so exact multiples move
        // up a step; 3000 gives 3k; 200000 bytes is about 1.53 units of 128k, giving (1+1)*128 =
        // 256k.
        if (size < 512) {
            size_value = "0.5k";
        }
        else if (size < 64 * 1024) {
            size_value = (int)(Math.floor(size / 1024D) + 1) +"k";
        }
        else {
            // rounded up to a multiple of 128k
            size_value = (int)(Math.floor(size / 128.0D / 1024D) + 1) * 128 +  "k";
        }
        map.put(size_key,size_value);
        map.put(reason_key,key);
        map.put(network_key,network);
        if(tracker == null)return;
        tracker.a(context,"GoogleAnalytics_QW",map);

    }
}
