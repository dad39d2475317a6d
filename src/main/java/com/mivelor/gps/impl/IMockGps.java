/*
 * Contract for receiving a single latitude and longitude pair to apply as a mock position.
 */
package com.mivelor.gps.impl;

public interface IMockGps {
    void updateMockGps(double latitude, double longitude);
}
