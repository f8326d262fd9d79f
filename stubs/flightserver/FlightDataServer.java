// Replacement for the flight data server: reads one data file and serves the app's three requests (/data, /fs/w, /push) on 127.0.0.1.
package flightserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightDataServer {

    private final File dataFile;
    private final HttpServer server;
    private final Map<String, Set<String>> tracks = new HashMap<>();

    private FlightDataServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static FlightDataServer start(File dataFile) throws IOException {
        FlightDataServer s = new FlightDataServer(dataFile);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized Set<String> tracked(String pushToken) {
        Set<String> keys = tracks.get(pushToken);
        return keys == null ? new HashSet<>() : new HashSet<>(keys);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().split("/");
            if (!ex.getRequestMethod().equals("GET")) {
                send(ex, 404, "{\"error\":\"not found\"}", false);
            } else if (p.length == 3 && p[1].equals("data")) {
                send(ex, 200, data().toString(), true);
            } else if (p.length == 7 && p[1].equals("fs") && p[2].equals("w")) {
                JSONObject answer = aircraftAndWeather(p[3], p[4], p[6]);
                if (answer == null) {
                    send(ex, 404, "{\"error\":\"unknown flight\"}", false);
                } else {
                    send(ex, 200, answer.toString(), false);
                }
            } else if (p.length == 5 && p[1].equals("push") && (p[2].equals("atrack") || p[2].equals("auntrack"))) {
                boolean ok = track(p[2].equals("atrack"), p[4]);
                send(ex, ok ? 200 : 404, ok ? "{\"ok\":true}" : "{\"error\":\"bad token\"}", false);
            } else {
                send(ex, 404, "{\"error\":\"not found\"}", false);
            }
        } catch (JSONException e) {
            send(ex, 500, "{\"error\":\"bad data file\"}", false);
        }
    }

    private JSONObject load() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    private JSONObject data() throws IOException, JSONException {
        JSONObject src = load();
        JSONObject weather = src.getJSONObject("weather");
        JSONArray airports = src.getJSONArray("airports");
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < airports.length(); i++) {
            ids.add(airports.getJSONObject(i).getString("id"));
        }
        JSONObject airportsData = src.getJSONObject("airportsData");
        for (Iterator<String> it = airportsData.keys(); it.hasNext(); ) {
            String id = it.next();
            airportsData.getJSONObject(id).put("w", weather.opt(id));
        }
        JSONArray arrivals = new JSONArray();
        JSONArray departures = new JSONArray();
        JSONArray flights = src.getJSONArray("flights");
        for (int i = 0; i < flights.length(); i++) {
            JSONObject f = flights.getJSONObject(i);
            if (ids.contains(f.getString("Arrival_Airport"))) arrivals.put(f);
            if (ids.contains(f.getString("Departure_Airport"))) departures.put(f);
        }
        JSONObject out = new JSONObject();
        out.put("airports", airports);
        out.put("airportsData", airportsData);
        out.put("config", src.getJSONObject("config"));
        out.put("adverts", src.getJSONArray("adverts"));
        out.put("advertTexts", src.getJSONObject("advertTexts"));
        out.put("arrivals", arrivals);
        out.put("departures", departures);
        return out;
    }

    private JSONObject aircraftAndWeather(String from, String to, String id) throws IOException, JSONException {
        JSONObject src = load();
        JSONArray flights = src.getJSONArray("flights");
        for (int i = 0; i < flights.length(); i++) {
            JSONObject f = flights.getJSONObject(i);
            if (!f.getString("id").equals(id)) continue;
            JSONObject plane = src.getJSONObject("aircraft").getJSONObject(f.getString("aircraft"));
            JSONObject weather = src.getJSONObject("weather");
            JSONObject out = new JSONObject();
            out.put("i", plane.getJSONObject("i"));
            out.put("a", plane.getJSONArray("a"));
            if (plane.has("s")) out.put("s", plane.getJSONObject("s"));
            out.put("w", new JSONArray().put(orNull(weather, from)).put(orNull(weather, to)));
            return out;
        }
        return null;
    }

    private static Object orNull(JSONObject json, String key) {
        Object value = json.opt(key);
        return value == null ? JSONObject.NULL : value;
    }

    // token = pushToken~lang~trackKey~flag, where trackKey itself contains "~"
    private synchronized boolean track(boolean add, String token) {
        String[] parts = token.split("~", 3);
        if (parts.length < 3 || parts[2].lastIndexOf('~') < 1) return false;
        String pushToken = parts[0];
        String lang = parts[1];
        String trackKey = parts[2].substring(0, parts[2].lastIndexOf('~'));
        Set<String> keys = tracks.computeIfAbsent(pushToken, k -> new HashSet<>());
        if (add) {
            keys.add(trackKey);
        } else {
            keys.remove(trackKey);
        }
        System.out.println("flightserver: " + (add ? "track " : "untrack ") + trackKey + " for " + pushToken + " (" + lang + ")");
        return true;
    }

    private static void send(HttpExchange ex, int code, String body, boolean deflate) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (deflate) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(buf)) {
                z.write(bytes);
            }
            bytes = buf.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
