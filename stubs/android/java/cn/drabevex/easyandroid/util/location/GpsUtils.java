// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

/** The device's GPS provider: whether it exists and is on, its settings page, and its updates. */
public class GpsUtils {
    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean hasGps(Context context) {
        LocationManager manager = manager(context);
        return manager != null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = manager(context);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** GPS fixes go to the listener on the main thread; the caller holds the location permission. */
    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(Context context, long minTime, float minDistance, LocationListener listener) {
        LocationManager manager = manager(context);
        if (manager != null) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
        }
    }
}
