// Stand-in for Google Play services' fused location (not served here, and needs the Play
// services app): it hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * The newest of the providers' last-known locations, or null when none has one.
         */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location last = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                final LocationListener listener) {
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            mListeners.put(listener, forward);
            LocationManager manager = locationManager(client);
            for (String provider : manager.getProviders(true)) {
                // Updates come on the main looper, and only from providers enabled at the time of
                // this call. The request's priority and fastest interval are ignored, unlike Play
                // services, which delivers on the calling thread's looper.
                manager.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = mListeners.remove(listener);
            if (forward != null) {
                locationManager(client).removeUpdates(forward);
            }
        }

        /**
         * Nothing is batched here, so there is nothing to flush.
         */
        public void flushLocations(GoogleApiClient client) {
        }
    }
}
