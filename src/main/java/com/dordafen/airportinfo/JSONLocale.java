package com.dordafen.airportinfo;

import org.json.JSONObject;

/**
 * Localized texts of the data feed and the aircraft figures in the chosen units: metric, or
 * imperial when "dist_mi" is set.
 */
public class JSONLocale {

    /**
     * The value under key + "_" + language when present and non-empty, else the value under key,
     * else "".
     */
    public static String getLocalized(JSONObject json, String key) {
        String lang = MyApplication.prefs.getString("lang", "");
        if (lang.length() == 0) {
            lang = MyApplication.language;
        }
        String localized = json.optString(key + "_" + lang, "");
        if (localized.length() > 0) {
            return localized;
        }
        return json.optString(key, "");
    }

    /** Metres, or feet. */
    public static String formatLength(String metres) {
        return format(metres, "m", 3.28084, "ft");
    }

    /** Kilometres per hour, or miles per hour. */
    public static String formatSpeed(String kmh) {
        return format(kmh, "km/h", 0.621371, "mph");
    }

    /** Kilograms, or pounds. */
    public static String formatWeight(String kg) {
        return format(kg, "kg", 2.20462, "lb");
    }

    /** Kilometres, or miles. */
    public static String formatRange(String km) {
        return format(km, "km", 0.621371, "mi");
    }

    private static String format(String value, String metricUnit, double factor, String imperialUnit) {
        if (!MyApplication.prefs.getBoolean("dist_mi", false)) {
            return value + " " + metricUnit;
        }
        return Math.round(Double.parseDouble(value) * factor) + " " + imperialUnit;
    }
}
