/*
 * Calls a Geocoding web service over HTTP and returns the raw JSON body as a string, either from
 * an address or, in reverse, from a coordinate. It also has helpers that read coordinates and the
 * country from an already parsed GeoAddress. Both request methods let the GEOCODE_URL system
 * property replace the default endpoint. Both return an empty string on any exception or non-200
 * reply instead of throwing.
 */
package com.mivelor.gps.util;

import com.google.android.gms.maps.model.LatLng;
import com.mivelor.gps.entity.GeoAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 地理编码,例如给定一个地址,获取其经纬度
 */
public class GeoCodeUtil {
    /**
     * When this system property is set, its URL takes the place of the Geocoding service's.
     */
    public static final String GEOCODE_URL = "geocode.url";

    /**
     * Forward lookup: sends the address and hands back the service's JSON text unparsed, for the
     * caller to parse.
     */
    public static String getFromLocationName(String address) {
        // When set, the property must be a base URL with no query string, since parameters are
        // appended after "?".
        String url = System.getProperty(GEOCODE_URL, "http://maps.google.com/maps/api/geocode/json");
        StringBuilder stringBuilder = new StringBuilder();
        URL realUrl;
        InputStream is = null;
        HttpURLConnection con;
        try {
            // The address is URL-encoded as UTF-8, so spaces and non-ASCII text survive; for
            // example, "New York" becomes "New+York".
            realUrl = new URL(url + "?sensor=false&address=" + URLEncoder.encode(address, "UTF-8"));
            con = (HttpURLConnection) realUrl.openConnection();
            con.setRequestProperty("accept", "*/*");
            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            // Bounds only the connect phase, at 10 seconds.
            con.setConnectTimeout(10000);
            con.connect();
            // Any status other than 200 leaves the builder empty, so the caller gets "" just as
            // after an exception.
            if (con.getResponseCode() == 200) {
                is = con.getInputStream();
                Reader reader = new InputStreamReader(is, "UTF-8");
                int ch;
                // Reads one char at a time until -1 marks the end of the stream.
                while ((ch = reader.read()) != -1) {
                    stringBuilder.append((char) ch);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return stringBuilder.toString();
    }

    /**
     * 根据经纬度反向取出地址
     */
    public static String getFromLatlng(LatLng latLng) {
        String url = System.getProperty(GEOCODE_URL, "https://maps.googleapis.com/maps/api/geocode/json");
        // Joins the coordinate as "lat,lng" using Java's default double formatting, for example
        // "31.2,121.5", and appends it unencoded.
        String param = latLng.latitude+","+latLng.longitude;
        StringBuilder stringBuilder = new StringBuilder();
        URL realUrl;
        InputStream is = null;
        HttpURLConnection con;
        try {
            realUrl = new URL(url + "?latlng=" + param);
            con = (HttpURLConnection) realUrl.openConnection();
            con.setRequestProperty("accept", "*/*");
            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            con.setConnectTimeout(10000);
            con.connect();
            if (con.getResponseCode() == 200) {
                is = con.getInputStream();
                Reader reader = new InputStreamReader(is, "UTF-8");
                int ch;
                while ((ch = reader.read()) != -1) {
                    stringBuilder.append((char) ch);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return stringBuilder.toString();
    }

    /**
     * Yields 0.0 when the geometry or its location is absent, so the caller cannot tell that from
     * a real zero latitude.
     */
    public static double getLat(GeoAddress geoAddress) {
        double lat = 0.0d;
        if (geoAddress.getGeometry()!=null&&geoAddress.getGeometry().getLocation()!=null) {
            lat = geoAddress.getGeometry().getLocation().getLat();
        }
        return lat;
    }

    /**
     * Same fallback as getLat: 0.0 when the geometry or its location is absent.
     */
    public static double getLng(GeoAddress geoAddress) {
        double lng = 0.0d;
        if (geoAddress.getGeometry()!=null&&geoAddress.getGeometry().getLocation()!=null) {
            lng = geoAddress.getGeometry().getLocation().getLng();
        }
        return lng;
    }

    /**
     * 获取地址中国家组件的长名
     */
    public static String getLocationCountry(GeoAddress geoAddress) {
        // Scans every component without stopping, so if several carry the "country" type, the last
        // one wins. Returns "" when none match or the list is null or empty.
        String longName = "";
        if (geoAddress.getAddress_components() != null && geoAddress.getAddress_components().size() > 0) {
            List<GeoAddress.AddressComponentsBean> addressComponents = geoAddress.getAddress_components();
            for (GeoAddress.AddressComponentsBean bean : addressComponents) {
                if (isCountryComponent(bean)) {
                    longName = bean.getLong_name();
                }
            }
        }
        return longName;
    }


    /**
     * True if any entry in the component's types list equals "country"; false when the list is
     * null or empty.
     */
    private static boolean isCountryComponent(GeoAddress.AddressComponentsBean bean) {
        boolean isCountry = false;
        if (bean.getTypes() != null && bean.getTypes().size() > 0) {
            List<String> types = bean.getTypes();
            for (String type : types) {
                if ("country".equals(type)) {
                    isCountry = true;
                }
            }
        }
        return isCountry;
    }
}
