/*
 * Groups the event types as static nested classes of one holder. Each event is a plain object.
 * Some have no fields, so a receiver can tell them apart only by their class. The others carry a
 * point as lat and lng doubles, and for a search pick also its address and country.
 */
package com.mivelor.gps.entity;

import com.google.android.gms.maps.model.LatLng;

/**
 * The events passed through EventBus between the screens, the services and the joystick.
 */
public class EventData {

    /**
     * Has no fields; its class alone is the signal.
     */
    public static class OnClearFavoritesEvent {
    }

    public static class OnClearRecordsEvent {
    }

    /**
     * A search result picked from the popup: the map puts its marker there.
     */
    public static class OnMockEvent {
        /**
         * The doubles default to 0.0, so an event whose setters were never called describes the
         * point 0, 0.
         */
        private double lat;
        private double lng;
        private String address;
        private String country;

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

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCountry(String country) {
            this.country = country;
        }
    }

    /**
     * A saved point picked from a list: the map screen opens there.
     */
    public static class OnStartMockFragment {
        /**
         * Carries only the coordinates of the saved point, not its address.
         */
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

    public static class OnOverAppPermsEvent {
    }

    public static class OnMockPermsEvent {
    }

    public static class OnShowFavoritesEvent {
        /**
         * Holds the point as a maps LatLng rather than as two doubles like the other events.
         */
        private LatLng latLng;

        public void setLatLng(LatLng latLng) {
            this.latLng = latLng;
        }
    }

    /**
     * Has getters only. Its lat and lng stay at 0.0 unless something in the same class sets them.
     */
    public static class OnUpdateMockEvent {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public static class OnStartSticker {
    }

    public static class OnStopSticker {
    }
}
