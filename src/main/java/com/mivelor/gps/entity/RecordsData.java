package com.mivelor.gps.entity;

/**
 * A saved point: the history and favorites lists keep these as JSON.
 */
public class RecordsData {
    private double latitude;
    private double longitude;
    private String country;
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Two records of the same point are equal, so a point is listed once.
     */
    @Override
    public boolean equals(Object obj) {
        // Null and other types are never equal to a record.
        if (!(obj instanceof RecordsData)) {
            return false;
        }
        RecordsData data = (RecordsData) obj;
        // Only the coordinates count; the address and country are ignored. The doubles must match
        // exactly, so 48.8566 and 48.85660001 are different points.
        return latitude == data.getLatitude() && longitude == data.getLongitude();
    }
}
