/*
 * Hosts a Google MapView, forwards the fragment's lifecycle events to it, and runs location lookup
 * once the map is ready and the fragment is visible. getMapAsync leads to onMapReady, and both
 * onMapReady and onResume call startLocating. startLocating checks network, fine-location
 * permission, GPS enabled and GPS hardware in that order. It shows a tip, a permission request or
 * a dialog for the first check that fails, and otherwise replays the saved location and requests
 * GPS updates with this fragment as the listener. Each fix goes through onLocationChanged, which
 * converts the coordinates, saves them, fires onFirstLocation and updates lastLocation. onPause
 * stops the updates.
 */
package cn.drabevex.kuaidi.map.gmap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.util.CoordinateConverter;
import cn.drabevex.kuaidi.util.LocationUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.location.GpsUtils;

public class GMapBaseFragment extends EasyFragment implements OnMapReadyCallback, LocationListener {
    protected MapView mapView;
    protected GoogleMap googleMap;
    public static final int LOCATION_REQUEST_CODE = 1234;
    protected Location lastLocation;
    /**
     * Set only by the base onFirstLocation, so a subclass override that skips super will have
     * onFirstLocation called again on every visible fix.
     */
    protected boolean locationInitialized = false;
    /**
     * Set when a tip or dialog is shown and passed back into startLocating by onMapReady and
     * onResume; only the no-network check reads it, so the other dialogs can appear again on each
     * resume.
     */
    protected boolean errorShown = false;

    public void addMyLocationButton(ViewGroup parent, View.OnClickListener onMyLocationClick) {
        // Inflating with parent as root attaches the layout to parent and returns parent, so the
        // lookups below search parent's whole tree.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_controller_layout, parent);
        ViewFindUtils.setOnClickListener(view, R.id.map_controller_mylocation, onMyLocationClick);
        // With a null listener the button is hidden rather than left without an action.
        ViewFindUtils.setVisible(view, R.id.map_controller_mylocation, onMyLocationClick != null);
    }

    /**
     * 第一次定位成功时调用
     */
    public void onFirstLocation(Location location) {
        // Subclasses that override this should call super so the first-location guard is set.
        locationInitialized = true;
    }

    public void showNoNetworkTip() {
        ToastUtils.show(activity, R.string.tips_no_network);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // 坐标转换
        double[] gcj02 = CoordinateConverter.convert(location.getLongitude(), location.getLatitude());
        // convert returns {longitude, latitude}; the passed Location is changed in place, so the
        // caller's object also holds the converted values.
        location.setLongitude(gcj02[0]);
        location.setLatitude(gcj02[1]);
        LocationUtils.saveLatitude(activity, location.getLatitude());
        LocationUtils.saveLongitude(activity, location.getLongitude());
        // Requires the map to exist and the fragment to be visible, so a fix that arrives earlier
        // only saves coordinates and the first-location callback waits for a later fix.
        if (!locationInitialized && googleMap != null && getUserVisibleHint()) {
            onFirstLocation(location);
        }
        // Keeps the old reference unless the new fix is more than 10 away by
        // LocationUtils.distance; for example, a fix 4 away leaves lastLocation unchanged.
        if (lastLocation == null || LocationUtils.distance(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude()) > 10) {
            lastLocation = location;
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The map can become ready after onResume has already run and skipped locating, so
        // locating also starts here.
        if (mapView != null && googleMap != null && getUserVisibleHint()) {
            mapView.onResume();
            startLocating(errorShown);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null && googleMap != null) {
            mapView.onPause();
            // Turns off the map's own location layer while paused.
            googleMap.setMyLocationEnabled(false);
            // onResume starts the GPS updates again.
            ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the map is ready this does nothing, and onMapReady starts locating instead.
        if (mapView != null && googleMap != null && getUserVisibleHint()) {
            mapView.onResume();
            startLocating(errorShown);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate must run before getMapAsync, which later calls onMapReady on this fragment.
        mapView = new MapView(getContext());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @SuppressLint({"CheckResult", "MissingPermission"})
    public void locate() {
        // Passing false clears errorShown, so an explicit request can show the no-network tip
        // again.
        startLocating(false);
    }

    @SuppressLint({"CheckResult", "MissingPermission"})
    public void startLocating(boolean errorShown) {
        this.errorShown = errorShown;
        // The network tip appears only while visible and not already shown; if it is suppressed,
        // the permission and GPS checks still run.
        if (getUserVisibleHint() && !this.errorShown && !NetworkUtils.isConnected(activity)) {
            this.errorShown = true;
            showNoNetworkTip();
        }
        // 无权限申请权限
        else if (!EasyPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION) && GpsUtils.hasGps(activity)) {
            // Asked only on devices with GPS; devices without it fall through to the no-GPS
            // dialog.
            requestLocationPermission();
        }
        // 未开启GPS状态弹出开启GPS框
        else if (!GpsUtils.isGpsEnabled(activity) && GpsUtils.hasGps(activity)) {
            this.errorShown = true;
            EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title)
                    .message(R.string.location_error_dialog_message1)
                    .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment fragment, int which) {
                            // After returning from settings, onResume runs the checks again.
                            GpsUtils.openLocationSettings(activity);
                        }
                    }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment fragment, int which) {
                        }
                    }).cancelable(false)
                    .show(activity, getChildFragmentManager() == null ? getFragmentManager() : getChildFragmentManager());
        } else if (!GpsUtils.hasGps(activity)) {
            // Both buttons finish the activity, and the dialog cannot be cancelled, so the screen
            // cannot be used without GPS hardware.
            this.errorShown = true;
            EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title)
                    .message(R.string.location_error_no_gps)
                    .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment fragment, int which) {
                            activity.finish();
                        }
                    }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment fragment, int which) {
                            activity.finish();
                        }
                    }).cancelable(false)
                    .show(activity, getChildFragmentManager() == null ? getFragmentManager() : getChildFragmentManager());
        } else {
            // 使用上次保存的位置
            Location location = LocationUtils.getLastLocation(activity);
            // A zero latitude or longitude counts as no saved location; a valid one is shown at
            // once, and then updates are requested with 0 ms and 0 distance, so every fix is
            // delivered.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                onLocationChanged(location);
            }
            // 开始GPS定位
            GpsUtils.requestLocationUpdates(activity, 0L, 0.0F, this);
        }
    }

    public void requestLocationPermission() {
        // A grant restarts the checks with errorShown cleared; a denial does nothing, so locating
        // stays stopped until the next resume or locate call.
        EasyPermission.with(this).requestCode(LOCATION_REQUEST_CODE).permissions(Manifest.permission.ACCESS_FINE_LOCATION).rationale(R.string.location_error_dialog_message2).request(new EasyPermission.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, String[] permsReqested) {
                startLocating(false);
            }

            @Override
            public void onPermissionsDenied(int requestCode, String[] permsReqested) {
            }
        });
    }

}
