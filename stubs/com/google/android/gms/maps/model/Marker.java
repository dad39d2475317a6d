// Stand-in for Google Play services' maps: a marker on the stand-in map.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions mOptions;
    private final InfoWindowHost mHost;

    /**
     * What shows a marker's info window: the map it stands on.
     */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker, String title, String snippet);
    }

    public Marker(MarkerOptions options, InfoWindowHost host) {
        mOptions = options;
        mHost = host;
    }

    public LatLng getPosition() {
        return mOptions.position;
    }

    public void showInfoWindow() {
        mHost.showInfoWindow(this, mOptions.title, mOptions.snippet);
    }
}
