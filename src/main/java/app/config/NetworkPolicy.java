/*
 * Decides whether uploads may proceed. getUploadPolicy yields "all" for the base package id and
 * "none" otherwise, and isUploadAllowed turns a policy name into a yes or no, checking live
 * connectivity only for "wifi" and "mobile".
 */
package app.config;

import android.content.Context;

import network.NetworkUtils;

public class NetworkPolicy {

    public static String getUploadPolicy(Context context) {
        String packageId = context.getPackageName();
        if("com.lorrelix.softkeyboard".equals(packageId)) {
            return "all";
        }
        return "none";
    }

    public static boolean isUploadAllowed(Context context,String policy) {
        if("all".equals(policy)) {
            return true;
        }
        if("none".equals(policy)) {
            return false;
        }

        if("wifi".equals(policy)) {
            return NetworkUtils.isWifiConnected(context);
        }
        if("mobile".equals(policy)) {
            // allowed as soon as any of these connections is available
            return NetworkUtils.isMobileConnected(context) || NetworkUtils.isOtherNetworkConnected(context) || NetworkUtils.isWifiConnected(context);
        }
        // Any other policy name, null included, falls through to true.
        return true;
    }
}
