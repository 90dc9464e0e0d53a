package cn.drabevex.kuaidi.map.amap;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.kuaidi.ui.network.ExpressNetwork;
import cn.drabevex.kuaidi.util.LocationUtils;

/**
 * The network markers and the my-location marker on an AMap. A network marker carries its index in
 * the network list as its object; the my-location marker carries none.
 */
public class MapOverlayHelper {
    private final AMap map;
    private final List<ExpressNetwork> networks = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private Marker myLocationMarker;
    private float zoomLevel = 13;

    public MapOverlayHelper(AMap map) {
        this.map = map;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(listener);
    }

    private void camera(CameraUpdate update, boolean animate) {
        if (animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    /** Centres the map on the point at the zoom level set by setZoomLevel. */
    public void moveTo(double lng, double lat, boolean animate) {
        zoomTo(lng, lat, zoomLevel, animate);
    }

    public void zoomTo(double lng, double lat, float zoom, boolean animate) {
        camera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom), animate);
    }

    /** Puts the my-location marker at the stored location (none while it is 0,0), centring on it when asked. */
    public void updateMyLocation(Context context, boolean moveTo) {
        double lng = LocationUtils.getLongitude(context);
        double lat = LocationUtils.getLatitude(context);
        if (lng == 0 || lat == 0) {
            return;
        }
        if (myLocationMarker == null) {
            myLocationMarker = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        } else {
            myLocationMarker.setPosition(new LatLng(lat, lng));
        }
        if (moveTo) {
            moveTo(lng, lat, true);
        }
    }

    /** Fits the camera to the networks and the stored location; a single point is centred instead. */
    public void zoomToSpan(Context context) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        List<LatLng> points = new ArrayList<>();
        if (LocationUtils.getLongitude(context) != 0 && LocationUtils.getLatitude(context) != 0) {
            points.add(new LatLng(LocationUtils.getLatitude(context), LocationUtils.getLongitude(context)));
        }
        for (ExpressNetwork network : networks) {
            points.add(new LatLng(network.getLat(), network.getLng()));
        }
        if (points.size() == 1) {
            moveTo(points.get(0).longitude, points.get(0).latitude, true);
        } else if (points.size() > 1) {
            for (LatLng point : points) {
                builder.include(point);
            }
            camera(CameraUpdateFactory.newLatLngBounds(builder.build(), DimenUtils.dp2px(context, 48)), true);
        }
    }

    public void clearMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        networks.clear();
    }

    public void addMarkers(Context context, List<ExpressNetwork> list) {
        if (list == null) {
            return;
        }
        for (ExpressNetwork network : list) {
            Marker marker = map.addMarker(createMarkerOptions(context, network, null));
            marker.setObject(networks.size());
            networks.add(network);
            markers.add(marker);
        }
    }

    public Marker getMarker(ExpressNetwork network) {
        int index = networks.indexOf(network);
        return index < 0 ? null : markers.get(index);
    }

    public ExpressNetwork getNetwork(int index) {
        return networks.get(index);
    }

    /** A network marker showing the logo when given, else a red pin. */
    public MarkerOptions createMarkerOptions(Context context, ExpressNetwork network, Bitmap logo) {
        return new MarkerOptions().position(new LatLng(network.getLat(), network.getLng())).title(network.getName()).snippet(network.getAddress())
                .icon(logo != null ? BitmapDescriptorFactory.fromBitmap(logo) : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
    }

    /** The selected network's marker: the logo drawn half as large again, else an orange pin. */
    public MarkerOptions createSelectedMarkerOptions(Context context, ExpressNetwork network, Bitmap logo) {
        return createMarkerOptions(context, network, null).zIndex(1)
                .icon(logo != null ? BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(logo, logo.getWidth() * 3 / 2, logo.getHeight() * 3 / 2, true))
                        : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
    }
}
