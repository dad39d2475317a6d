// Stand-in for Google Play services' fused location (not served here, and needs the Play
// services app): told of each new location.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
