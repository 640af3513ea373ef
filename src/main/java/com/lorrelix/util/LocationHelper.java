/*
 * Lazily created singleton that, when constructed, picks the best enabled location provider for a
 * fine-accuracy criteria set. Later, getLocationUrl builds a map link from that provider's last
 * known latitude and longitude. The provider is chosen only once, and getLocationUrl returns an
 * empty string when no provider was found or when any step throws.
 */
package com.lorrelix.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.lorrelix.baseapp.BaseApp;

public class LocationHelper {

    private LocationManager locationManager;
    private String provider;

    private static LocationHelper instance;

    private LocationHelper() {
        initLocation();
    }

    /**
     * Not synchronized; the first call creates the instance and later calls reuse it.
     */
    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Determine which positioning services are available to obtain the current position information
     */
    private void initLocation() {
        try {
            locationManager = (LocationManager) BaseApp.instance.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setCostAllowed(false);
            criteria.setSpeedRequired(true);
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);

            // Passing true limits the choice to enabled providers; a null result leaves provider
            // empty, so getLocationUrl returns the empty string.
            provider = locationManager.getBestProvider(criteria, true);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Gets the specified location information URL
     */
    public String getLocationUrl() {
        String url = "";
        try {
            if (!TextUtils.isEmpty(provider)) {
                // The last known location can be null, for example when no fix is cached; the
                // dereference below then throws, and the catch returns the empty string.
                Location location = locationManager.getLastKnownLocation(provider);

                // Latitude and longitude are joined by a comma after this prefix; e.g. 48.5 and
                // 2.25 produce the prefix followed by 48.5,2.25.
                StringBuilder sb = new StringBuilder("https://www.google.com/maps?geo:");
                sb.append(location.getLatitude())
                        .append(",")
                        .append(location.getLongitude());

                url = sb.toString();
                return url;
            }
        } catch (Exception e) {
            return url;
        }
        return url;
    }
}
