/*
 * Keeps the last saved position in preferences as text strings, read back as doubles, with 0
 * serving as the "no fix yet" value that callers test for. Also asks the platform for the GPS
 * provider's last fix and measures distance between two points on a sphere.
 */
package cn.drabevex.kuaidi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.drabevex.easyandroid.util.PreferencesUtils;

/**
 * The last fix the map screens saved (longitude, latitude, city; 0 until the first fix), the
 * device's last GPS location, and the distance between two points.
 */
public class LocationUtils {

    public static double getLongitude(Context context) {
        // The default "0" makes the getter return 0.0 until a longitude has been saved.
        return Double.parseDouble(PreferencesUtils.get(context, "location_longitude", "0"));
    }

    public static double getLatitude(Context context) {
        return Double.parseDouble(PreferencesUtils.get(context, "location_latitude", "0"));
    }

    public static void setLongitude(Context context, double longitude) {
        // Stored with String.valueOf so the full double survives the round trip through
        // parseDouble.
        PreferencesUtils.set(context, "location_longitude", String.valueOf(longitude));
    }

    public static void setLatitude(Context context, double latitude) {
        PreferencesUtils.set(context, "location_latitude", String.valueOf(latitude));
    }

    /**
     * Same as setLongitude; both names write the same key.
     */
    public static void saveLongitude(Context context, double longitude) {
        setLongitude(context, longitude);
    }

    public static void saveLatitude(Context context, double latitude) {
        setLatitude(context, latitude);
    }

    public static void setCity(Context context, String city) {
        // Null is stored as an empty string, so the key always holds text.
        PreferencesUtils.set(context, "location_city", city == null ? "" : city);
    }

    /**
     * The GPS provider's last known fix (WGS-84), or null; callers hold the location permission.
     */
    @SuppressLint("MissingPermission")
    public static Location getLastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns null when the GPS provider has no fix yet.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * Great-circle distance in metres.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of radius 6378137 m. For two points 1° of latitude apart
        // on one meridian, a = sin(0.5°) ≈ 0.0087265, b = 0, so the result is 2 × 6378137 ×
        // asin(0.0087265) ≈ 111,319 m.
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat1 - radLat2) / 2);
        double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
    }

    /**
     * Same result as getDistance, under a second name.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        return getDistance(lat1, lng1, lat2, lng2);
    }
}
