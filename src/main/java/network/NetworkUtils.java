/*
 * The three checks share activeInfo and differ only in the network type they accept. Each first
 * needs an active, connected network, so with none all three return false.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Which kind of connection the active network is. */
public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Connected through anything other than wifi or mobile (ethernet, vpn, ...). */
    public static boolean isOtherNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        // The three checks exclude each other: for a connected network exactly one of them is
        // true.
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI
                && info.getType() != ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
