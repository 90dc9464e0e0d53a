/*
 * Hosts an AMap MapView, passing the fragment's destroy, pause, resume and save-state events on to
 * it, and gates location updates through enableLocation. enableLocation checks four conditions in
 * a fixed order: network, fine-location permission, GPS switched on, and GPS hardware present. It
 * acts on the first one that fails. When all pass, it turns on AMap's my-location layer with this
 * fragment as listener. Each fix then goes through onLocationChanged, which stores city and
 * coordinates via LocationUtils, calls onFirstLocation once, and tracks the last significant
 * position. locationErrorShown is shared across calls so that the no-network tip is not repeated
 * on every resume.
 */
package cn.drabevex.kuaidi.map.amap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.util.LocationUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.location.GpsUtils;

/**
 * Both AMap's my-location callback and the platform LocationListener route into onLocationChanged.
 */
public class AMapBaseFragment extends EasyFragment implements AMap.OnMyLocationChangeListener, LocationListener {
    /**
     * Passed to EasyPermission as the request code for the fine-location permission request.
     */
    public static final int LOCATION_REQUEST_CODE = 1234;

    protected MapView mapView;
    protected AMap aMap;
    /**
     * Replaced only when a fix has moved past the distance threshold in onLocationChanged, or when
     * none is stored yet.
     */
    protected Location lastLocation;
    /**
     * Set by onFirstLocation; a subclass that overrides it without calling super leaves this
     * false, so the hook fires again on every visible fix.
     */
    protected boolean isLocated = false;
    /**
     * True once a location problem has been shown; onResume passes it back to enableLocation so
     * that the no-network toast is skipped.
     */
    protected boolean locationErrorShown = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null until onViewCreated has run.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(@NonNull final Location location) {
        // Only AMap's own location type carries an error code and an address; plain Location
        // objects skip straight to saving coordinates.
        if (location instanceof Inner_3dMap_location) {
            final Inner_3dMap_location amapLocation = (Inner_3dMap_location) location;
            if (amapLocation.getErrorCode() == 0) {
                // A fix that already names a district saves its city at once; otherwise the city
                // comes from an asynchronous reverse geocode.
                if (!TextUtils.isEmpty(amapLocation.getDistrict())) {
                    LocationUtils.setCity(activity, amapLocation.getCity());
                    LocationUtils.setLatitude(activity, amapLocation.getLatitude());
                    LocationUtils.setLongitude(activity, amapLocation.getLongitude());
                } else {
                    GeocodeSearch geocoderSearch = new GeocodeSearch(activity);
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                            // 解析result获取地址描述信息
                            if (rCode == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getDistrict())) {
                                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                                LocationUtils.setCity(activity, regeocodeAddress.getCity());
                                LocationUtils.setLatitude(activity, amapLocation.getLatitude());
                                LocationUtils.setLongitude(activity, amapLocation.getLongitude());
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        }
                    });
                    // The query uses a radius of 1000 * 10 = 10000 and the "autonavi" coordinate
                    // type; its callback runs later, after the coordinates below have already been
                    // saved.
                    geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 1000 * 10, "autonavi"));
                }

            } else {
                // A failed fix carries no position, so it is neither saved nor counted.
                return;
            }
        }
        // Coordinates are saved for every other fix, whatever its type.
        LocationUtils.setLatitude(activity, location.getLatitude());
        LocationUtils.setLongitude(activity, location.getLongitude());

        // The first-fix hook waits for a fix that arrives while the map exists and the fragment is
        // visible; fixes received while hidden are saved but do not count.
        if (!isLocated && aMap != null && getUserVisibleHint()) {
            onFirstLocation(location);
        }

        // 移动超过10米才更新位置
        if (lastLocation == null || LocationUtils.getDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude()) > 10) {
            lastLocation = location;
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onMyLocationChange(Location location) {
        onLocationChanged(location);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onPause() {
        super.onPause();
        // Location is turned off while paused; onResume turns it on again through the full
        // enableLocation checks.
        if (mapView != null && aMap != null) {
            mapView.onPause();
            aMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null && aMap != null && getUserVisibleHint()) {
            mapView.onResume();
            enableLocation(locationErrorShown);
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
        // 1. 声明一个MapView对象
        mapView = new MapView(getContext());
        // 2. 调用onCreate方法
        mapView.onCreate(savedInstanceState);
        // 3. 初始化AMap
        setupMap(mapView.getMap());
    }

    /**
     * Inflates the controller layout directly into panel; the my-location button is hidden when no
     * click listener is given.
     */
    public void addControllerLayout(ViewGroup panel, View.OnClickListener locationClickListener) {
        View view = LayoutInflater.from(panel.getContext()).inflate(R.layout.map_controller_layout, panel);
        ViewFindUtils.setOnClickListener(view, R.id.map_controller_mylocation, locationClickListener);
        ViewFindUtils.setVisible(view, R.id.map_controller_mylocation, locationClickListener != null);
    }

    /**
     * Subclass hook for the first accepted fix; it only sets isLocated here.
     */
    public void onFirstLocation(Location location) {
        isLocated = true;

    }

    /**
     * Hides AMap's built-in location and zoom buttons, and starts location right away if the
     * fragment is visible.
     */
    public void setupMap(@NonNull AMap map) {
        aMap = map;
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        if (mapView != null && aMap != null && getUserVisibleHint()) {
            enableLocation(locationErrorShown);
        }
    }

    public void showNoNetworkTip() {
        ToastUtils.show(activity, R.string.tips_no_network);
    }

    @SuppressLint({"CheckResult", "MissingPermission"})
    public void refreshLocation() {
        // Passing false clears the suppression, so a user-triggered refresh can show the
        // no-network tip again.
        enableLocation(false);
    }


    @SuppressLint({"CheckResult", "MissingPermission"})
    public void enableLocation(boolean errorShown) {
        locationErrorShown = errorShown;
        if (getUserVisibleHint() && !locationErrorShown && !NetworkUtils.isAvailable(activity)) {
            locationErrorShown = true;
            showNoNetworkTip();
        } else if (!EasyPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION) && GpsUtils.hasGps(activity)) {
            requestLocationPermission();
        } else if (!GpsUtils.isGpsEnabled(activity) && GpsUtils.hasGps(activity)) {
            locationErrorShown = true;
            EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title).message(R.string.location_error_dialog_message1).positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    GpsUtils.openLocationSettings(activity);
                }
            }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {

                }
            }).cancelable(false).show(activity, getChildFragmentManager() == null ? getFragmentManager() : getChildFragmentManager());
        } else if (!GpsUtils.hasGps(activity)) {
            locationErrorShown = true;
            EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title).message(R.string.location_error_no_gps).positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    activity.finish();
                }
            }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    activity.finish();
                }
            }).cancelable(false).show(activity, getChildFragmentManager() == null ? getFragmentManager() : getChildFragmentManager());
        } else {
            // All checks passed: the my-location layer is reset, this fragment is registered for
            // fixes, and the camera follows without recentering and without a marker.
            aMap.setMyLocationEnabled(false);
            aMap.setMyLocationEnabled(true);
            aMap.setOnMyLocationChangeListener(this);
            // 定位蓝点样式，不显示蓝点
            aMap.setMyLocationStyle(new MyLocationStyle().
                    myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER)
                    .showMyLocation(false));
        }
    }

    public void requestLocationPermission() {
        // A grant reruns the whole check chain; a denial leaves the state unchanged.
        EasyPermission.with(this).requestCode(LOCATION_REQUEST_CODE).permissions(Manifest.permission.ACCESS_FINE_LOCATION).rationale(R.string.location_error_dialog_message2).request(new EasyPermission.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, String[] perms) {
                enableLocation(false);
            }

            @Override
            public void onPermissionsDenied(int requestCode, String[] perms) {

            }
        });
    }
}
