/*
 * Declares one custom permission name as a string constant.
 */
package com.mivelor.gps;

public final class Manifest {

  public static final class permission {

    public static final String MAPS_RECEIVE = "com.zako.android.locationapi.maps.permission.MAPS_RECEIVE";
  }
}
