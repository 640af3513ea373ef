// Stand-in for Google Play services' advertising id (play-services-ads-identifier, served by no
// registry here): no Play services here, so asking for the id fails as it does on a device without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    public static final class Info {
        public String getId() {
            return null;
        }
    }
}
