/*
 * Moves a LatLng by a distance along a compass angle, treating one degree of latitude as 111
 * distance units on a flat approximation.
 */
package com.mivelor.gps.util;

import com.google.android.gms.maps.model.LatLng;

public class ConvertUtil {
    public static LatLng convertDistanceToLatLng(float distance, LatLng latlng, double angle) {
        double radian = Math.PI * angle / 180;

        double wd = latlng.latitude;
        double jd = latlng.longitude;

        double new_wd = wd + distance * Math.cos(radian) / 111;

        // Longitude degrees shrink with cos(latitude); at 60° the divisor is 111 × 0.5 = 55.5.
        double new_jd = jd + (distance * Math.sin(radian)) / (111 * Math.cos(Math.PI * wd / 180));

        return new LatLng(new_wd, new_jd);
    }
}
