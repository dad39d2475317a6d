// Stand-in for Google Play services' maps: the stand-in map has no zoom controls to show.
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
