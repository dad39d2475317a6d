// Replacement for Google's Geocoding service (not reachable here): an HTTP server on loopback
// that answers /maps/api/geocode/json from places.csv beside it. address= gives every place whose
// name holds all the words asked; latlng= gives the nearest place's address at the point asked.
package geocode;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GeocodeServer {
    private static final String PATH = "/maps/api/geocode/json";

    private static class Place {
        String name;
        String country;
        double lat;
        double lng;
    }

    /**
     * Starts the server on a free loopback port and returns the URL that takes the service's place.
     */
    public static String start() throws IOException {
        final List<Place> places = readPlaces();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Query parameters other than address and latlng, such as key or language, are
                // ignored, whereas Google's Geocoding service refuses a request that has no valid
                // key.
                byte[] body = answer(places, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH;
    }

    private static List<Place> readPlaces() throws IOException {
        List<Place> places = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                GeocodeServer.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] fields = line.split(",");
            Place place = new Place();
            place.name = fields[0];
            place.country = fields[1];
            place.lat = Double.parseDouble(fields[2]);
            place.lng = Double.parseDouble(fields[3]);
            places.add(place);
        }
        reader.close();
        return places;
    }

    private static String answer(List<Place> places, String query) throws IOException {
        JSONArray results = new JSONArray();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            String value = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "";
            if (pair[0].equals("address")) {
                List<String> words = words(value);
                for (Place place : places) {
                    if (!words.isEmpty() && words(place.name).containsAll(words)) {
                        results.add(result(place, place.lat, place.lng));
                    }
                }
            } else if (pair[0].equals("latlng")) {
                String[] point = value.split(",");
                double lat = Double.parseDouble(point[0]);
                double lng = Double.parseDouble(point[1]);
                Place nearest = null;
                double nearestDistance = Double.MAX_VALUE;
                for (Place place : places) {
                    double dLng = (place.lng - lng) * Math.cos(Math.toRadians(lat));
                    double distance = (place.lat - lat) * (place.lat - lat) + dLng * dLng;
                    if (distance < nearestDistance) {
                        nearest = place;
                        nearestDistance = distance;
                    }
                }
                // One result is given, the nearest place from places.csv, and its location is the
                // point that was asked for, while Google can return several results for a point,
                // each with the location of the address it found.
                results.add(result(nearest, lat, lng));
            }
        }
        JSONObject answer = new JSONObject();
        // Only OK or ZERO_RESULTS can come back here, whereas Google's service also answers with
        // other statuses, such as REQUEST_DENIED or INVALID_REQUEST.
        answer.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.put("results", results);
        return answer.toJSONString();
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[\\s,]+")));
        words.remove("");
        return words;
    }

    private static JSONObject result(Place place, double lat, double lng) {
        JSONObject location = new JSONObject();
        location.put("lat", lat);
        location.put("lng", lng);
        JSONObject geometry = new JSONObject();
        geometry.put("location", location);
        JSONArray components = new JSONArray();
        components.add(component(place.name, "locality"));
        components.add(component(place.country, "country"));
        JSONObject result = new JSONObject();
        result.put("formatted_address", place.name + ", " + place.country);
        result.put("geometry", geometry);
        result.put("address_components", components);
        return result;
    }

    private static JSONObject component(String longName, String type) {
        JSONObject component = new JSONObject();
        component.put("long_name", longName);
        component.put("types", Arrays.asList(type, "political"));
        return component;
    }
}
