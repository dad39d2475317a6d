/*
 * Mirrors the shape of one geocoding result. The field names are the JSON keys, underscores
 * included, so each key matches a getter and setter pair. The point sits two levels down, at
 * geometry.location. The address parts are a list, and each part has its long name and the list of
 * types it belongs to.
 */
package com.mivelor.gps.entity;

import java.util.List;

/**
 * One result of the Geocoding service's JSON, as fastjson parses it.
 */
public class GeoAddress {
    /**
     * The full human-readable address. The result list uses it as the row text.
     */
    private String formatted_address;
    private GeometryBean geometry;
    private List<AddressComponentsBean> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public GeometryBean getGeometry() {
        return geometry;
    }

    public void setGeometry(GeometryBean geometry) {
        this.geometry = geometry;
    }

    public List<AddressComponentsBean> getAddress_components() {
        return address_components;
    }

    public void setAddress_components(List<AddressComponentsBean> address_components) {
        this.address_components = address_components;
    }

    /**
     * Wraps the location, matching the geometry object in the JSON.
     */
    public static class GeometryBean {
        private LocationBean location;

        public LocationBean getLocation() {
            return location;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }
    }

    /**
     * The coordinates of the result as doubles. If a key is absent from the JSON, the value stays
     * at 0.0.
     */
    public static class LocationBean {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    /**
     * One part of the address. A part such as the country is found by looking for its name in
     * types, and long_name gives its text.
     */
    public static class AddressComponentsBean {
        private String long_name;
        private List<String> types;

        public String getLong_name() {
            return long_name;
        }

        public void setLong_name(String long_name) {
            this.long_name = long_name;
        }

        public List<String> getTypes() {
            return types;
        }

        public void setTypes(List<String> types) {
            this.types = types;
        }
    }
}
