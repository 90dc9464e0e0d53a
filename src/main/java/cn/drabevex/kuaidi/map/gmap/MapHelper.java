package cn.drabevex.kuaidi.map.gmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.kuaidi.ui.network.ExpressNetwork;
import cn.drabevex.kuaidi.util.LocationUtils;

/**
 * The network markers and the my-location marker on a Google map. A network marker carries its
 * index in the network list as its tag; the my-location marker carries none.
 */
public class MapHelper {
    private final GoogleMap map;
    private final List<ExpressNetwork> networks = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private Marker myLocationMarker;
    private float zoom = 13;

    public MapHelper(GoogleMap map) {
        this.map = map;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(listener);
    }

    /** Centres the map on the point at the zoom set by setZoom. */
    public void moveCamera(double lng, double lat, boolean animate) {
        moveCameraZoom(lng, lat, zoom, animate);
    }

    public void moveCameraZoom(double lng, double lat, float zoom, boolean animate) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom);
        if (animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    /** Centres the map on the stored location; nothing happens while it is 0,0. */
    public void moveToMyLocation(Context context) {
        if (LocationUtils.getLongitude(context) != 0 && LocationUtils.getLatitude(context) != 0) {
            moveCamera(LocationUtils.getLongitude(context), LocationUtils.getLatitude(context), true);
        }
    }

    /** Puts the my-location marker at the stored location (none while it is 0,0), centring on it when asked. */
    public void showMyLocation(Context context, boolean moveCamera) {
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
        if (moveCamera) {
            moveToMyLocation(context);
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
            Marker marker = map.addMarker(createMarker(context, network, null));
            marker.setTag(networks.size());
            networks.add(network);
            markers.add(marker);
        }
    }

    public Marker findMarker(ExpressNetwork network) {
        int index = networks.indexOf(network);
        return index < 0 ? null : markers.get(index);
    }

    public ExpressNetwork getNetwork(int index) {
        return networks.get(index);
    }

    /** A network marker showing the logo when given, else a red pin. */
    public MarkerOptions createMarker(Context context, ExpressNetwork network, Bitmap logo) {
        return new MarkerOptions().position(new LatLng(network.getLat(), network.getLng())).title(network.getName()).snippet(network.getAddress())
                .icon(logo != null ? BitmapDescriptorFactory.fromBitmap(logo) : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
    }

    /** A selected network's marker: the logo drawn half as large again, else an orange pin. */
    public MarkerOptions createSelectedMarker(Context context, ExpressNetwork network, Bitmap logo) {
        return createMarker(context, network, null).zIndex(1)
                .icon(logo != null ? BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(logo, logo.getWidth() * 3 / 2, logo.getHeight() * 3 / 2, true))
                        : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
    }
}
