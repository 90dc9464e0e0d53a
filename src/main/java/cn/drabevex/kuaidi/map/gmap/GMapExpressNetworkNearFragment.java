/*
 * Shows express delivery outlets near the user on a Google map and in a paged list, optionally
 * narrowed to one company by a keyword. onViewCreated sets up the title, the filter action and the
 * list adapter. onMapReady builds the map layer and MapHelper, and onFirstLocation starts the
 * first request. onRefresh (page 1) and onLoad (next page) call ExpressNetworkApi.nearby and pass
 * every result or error to showNetworks, which fills the adapter and rebuilds the markers from it.
 * Marker taps and list-row taps share selectedNetwork and the info card. A company picked in
 * CompanyListActivity comes back through onActivityResult, replaces keyword and triggers a fresh
 * refresh.
 */
package cn.drabevex.kuaidi.map.gmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.ui.network.ExpressNetwork;
import cn.drabevex.kuaidi.ui.network.ExpressNetworkApi;
import cn.drabevex.kuaidi.util.CompanyLogoUtils;
import cn.drabevex.kuaidi.util.LocationUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.MapUtils;
import cn.drabevex.easyandroid.util.image.BitmapUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * One object acts as the listener for pull-to-refresh, load-more, marker taps and tab switches, so
 * all of these callbacks work on the same keyword, adapter and map state held in the fields below.
 */
public class GMapExpressNetworkNearFragment extends GMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener, GoogleMap.OnMarkerClickListener, TabLayout.OnTabSelectedListener {


    private TitleBar titleBar;
    /**
     * Holds the loaded pages. getPage and getPageSize drive the paging requests, and getList is
     * the source that showNetworks turns into map markers.
     */
    private NearNetworkListAdapter listAdapter;

    /**
     * The single nearby request in flight. onRefresh and onLoad dispose it before starting
     * another, so at most one response is pending at a time.
     */
    private Disposable requestDisposable;

    /**
     * Assigned in onMapReady. Marker clicks, location callbacks and showNetworks all dereference
     * it, so they depend on the map being ready first.
     */
    private MapHelper mapHelper;
    private FrameLayout mapLayout;
    /**
     * Card overlay drawn above the map. showInfoCard fills it, and it is hidden when the filter
     * changes or its delete button is tapped.
     */
    private View infoView;
    /**
     * Network whose marker currently carries the selected icon. onMarkerClick compares against it
     * to restore the previous marker. It is reset to null whenever the filter changes.
     */
    private ExpressNetwork selectedNetwork;

    /**
     * Company name sent with every nearby request and shown in the title. An empty string means no
     * company filter.
     */
    private String keyword;

    /**
     * Registers defaults for the two keys that onViewCreated reads back from getArguments(): "0"
     * for showBackAction and an empty keyword.
     */
    public GMapExpressNetworkNearFragment() {
        put("showBackAction", "0");
        put("keyword", "");
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_network_near_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        // With keyword "SF" the title becomes the title string followed by "(SF)". With an empty
        // keyword only the plain title is shown.
        keyword = getArguments().getString("keyword", "");
        if (!TextUtils.isEmpty(keyword)) {
            titleBar.setTitle(getString(R.string.express_network_near_title2) + "(" + keyword + ")");
        } else {
            titleBar.setTitle(R.string.express_network_near_title2);
        }
        // The back action is added for any value other than "0", including a missing key, because
        // the lookup defaults to "".
        if (!TextUtils.equals(getArguments().getString("showBackAction", ""), "0")) {
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        // The company filter is only offered when no keyword was passed in
        if (TextUtils.isEmpty(keyword)) {
            titleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_filter) {
                @Override
                public void performAction(View view) {
                    // Opens the company picker with showDelete set to 1. The chosen company, or
                    // its absence, is handled in onActivityResult under REQUEST_COMPANY.
                    activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("showDelete", 1), CompanyListActivity.REQUEST_COMPANY);
                }
            });
        }

        // Created here so that onRefresh and onLoad can read its page size and page once
        // location arrives.
        listAdapter = new NearNetworkListAdapter(activity);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        // view and mapView come from the base fragment.
        mapLayout = ViewFindUtils.findView(view, R.id.express_network_near_map_layout);
        // Inflated without attaching and then added after mapView, so the card sits above the map
        // in the FrameLayout's drawing order.
        infoView = LayoutInflater.from(activity).inflate(R.layout.express_network_near_map_info_item, mapLayout, false);
        mapLayout.addView(mapView);
        mapLayout.addView(infoView);
        addMyLocationButton(mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored coordinate of 0 on either axis counts as having no fix yet. In that
                // case it asks for a location instead of moving the camera.
                if (LocationUtils.getLongitude(activity) == 0 || LocationUtils.getLatitude(activity) == 0) {
                    locate();
                } else {
                    mapHelper.moveToMyLocation(activity);
                }
            }
        });

        mapHelper = new MapHelper(map);
        // Zoom is set before the first camera move so the map opens at level 13 around the last
        // stored coordinates.
        mapHelper.setZoom(13);
        mapHelper.moveCamera(LocationUtils.getLongitude(activity), LocationUtils.getLatitude(activity), false);
        mapHelper.setMarkerClickListener(this);
        // Runs only after mapHelper is assigned. onLocationChanged and onFirstLocation dereference
        // mapHelper, so it has to exist before any location callback fires.
        super.onMapReady(map);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker without a tag is the user's own location
        if (marker.getTag() == null) {
            mapHelper.moveToMyLocation(activity);
            return true;
        }
        // A tag holds an int index into MapHelper's networks. The card is shown and the camera is
        // centred on the tapped outlet before its icon is fetched.
        ExpressNetwork network = mapHelper.getNetwork((int) marker.getTag());
        showInfoCard(network, true);
        mapHelper.moveCamera(network.getLng(), network.getLat(), true);

        // The company logo is downloaded through Glide on the io scheduler, sized to 22 dp square,
        // decoded, and rounded with a radius of 90. The marker icon is then swapped on the main
        // thread for the selected style. An error is only logged and the marker keeps its current
        // icon.
        Observable.just(CompanyLogoUtils.getLogoUrl(activity, network.getName()))
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String url) throws Throwable {
                        return BitmapUtils.toRoundCorner(BitmapUtils.decodeFile(com.bumptech.glide.Glide.with(activity).download(url).submit(DimenUtils.dp2px(activity, 22), DimenUtils.dp2px(activity, 22)).get().getAbsolutePath(), DimenUtils.dp2px(activity, 22), DimenUtils.dp2px(activity, 22)), 90);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Throwable {
                        marker.setIcon(mapHelper.createSelectedMarker(activity, network, bitmap).getIcon());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        LogUtils.error(throwable, throwable.getMessage());
                    }
                });
        // Switch the selection to this network and restore the icon of the previous one
        if (selectedNetwork != null && selectedNetwork != network) {
            // The previous network is copied into a final local before selectedNetwork moves on,
            // because the subscriber runs later and must still refer to the old outlet.
            final ExpressNetwork previous = selectedNetwork;
            selectedNetwork = network;
            Observable.just(CompanyLogoUtils.getLogoUrl(activity, previous.getName()))
                    .map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(String url) throws Throwable {
                            return BitmapUtils.toRoundCorner(BitmapUtils.decodeFile(com.bumptech.glide.Glide.with(activity).download(url).submit(DimenUtils.dp2px(activity, 22), DimenUtils.dp2px(activity, 22)).get().getAbsolutePath(), DimenUtils.dp2px(activity, 22), DimenUtils.dp2px(activity, 22)), 90);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Throwable {
                            // Any failure here is dropped silently, leaving that marker's icon as
                            // it was.
                            mapHelper.findMarker(previous).setIcon(mapHelper.createMarker(activity, previous, bitmap).getIcon());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                        }
                    });
        } else {
            selectedNetwork = network;
        }
        // Returning true consumes the tap, so the map's default info window and centering are
        // skipped in favour of the card and camera move above.
        return true;
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        // Skipped once the activity is gone. Otherwise any pending request is disposed and page 1
        // is requested around the stored coordinates.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (requestDisposable != null && requestDisposable.isDisposed() == false) {
            requestDisposable.dispose();
        }
        requestDisposable = ExpressNetworkApi.nearby(activity, LocationUtils.getLongitude(activity), LocationUtils.getLatitude(activity), keyword, listAdapter.getPageSize(), 1).observeToEasyList(ExpressNetwork.class).subscribe(new Consumer<EasyListEvent<ExpressNetwork>>() {
            @Override
            public void accept(@NonNull EasyListEvent<ExpressNetwork> networkEasyApiList) throws Exception {
                showNetworks(networkEasyApiList, keyword, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // A failure is wrapped as an EasyListEvent with code -1, the error message and a
                // null list. It then goes through the same showNetworks path as a success.
                showNetworks(new EasyListEvent<ExpressNetwork>(-1, throwable.getMessage(), null, null), keyword, 1);
            }
        });
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        super.onLocationChanged(location);
        // Each location update redraws the user's own marker.
        mapHelper.showMyLocation(activity, false);
    }

    @Override
    public void onFirstLocation(Location location) {
        super.onFirstLocation(location);
        mapHelper.showMyLocation(activity, false);
        // The first fix triggers the initial load, since onRefresh reads its coordinates from
        // LocationUtils.
        onRefresh();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onLoad() {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (requestDisposable != null && requestDisposable.isDisposed() == false) {
            requestDisposable.dispose();
        }
        // Requests the page after the adapter's current one, for example page 3 once page 2 is
        // loaded. The same number is handed to setPageItems with the result.
        requestDisposable = ExpressNetworkApi.nearby(activity, LocationUtils.getLongitude(activity), LocationUtils.getLatitude(activity), keyword, listAdapter.getPageSize(), listAdapter.getPage() + 1).observeToEasyList(ExpressNetwork.class).subscribe(new Consumer<EasyListEvent<ExpressNetwork>>() {
            @Override
            public void accept(@NonNull EasyListEvent<ExpressNetwork> networkEasyApiList) throws Exception {
                showNetworks(networkEasyApiList, keyword, listAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                showNetworks(new EasyListEvent<ExpressNetwork>(-1, throwable.getMessage(), null, null), keyword, listAdapter.getPage() + 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the pending request keeps its subscriber from calling showNetworks after the
        // fragment is destroyed.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
    }

    /**
     * Drops results once the fragment is detached or when lastKeyword differs from the current
     * keyword. Otherwise it passes code, message, list and page number to the adapter, with a
     * retry click that calls locate().
     */
    public void showNetworks(EasyListEvent<ExpressNetwork> networkEasyApiList, String lastKeyword, int pageNo) {
        // Ignore results that belong to an outdated keyword
        if (isAdded() == false || TextUtils.equals(keyword, lastKeyword) == false) {
            return;
        }
        listAdapter.setPageItems(activity, null, null, null, networkEasyApiList.code, networkEasyApiList.message, networkEasyApiList.list, pageNo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        // Markers are rebuilt from the adapter's whole list, not just the new page, and the camera
        // returns to the user afterwards.
        mapHelper.clearMarkers();
        mapHelper.addMarkers(activity, listAdapter.getList());
        mapHelper.moveToMyLocation(activity);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab tagged "1" hides the map and "2" shows it. A null tab, a null tag or any other tag
        // changes nothing.
        if (tab != null && tab.getTag() != null && TextUtils.equals(tab.getTag().toString(), "1")) {
            setMapLayoutVisible(false);
        }
        if (tab != null && tab.getTag() != null && TextUtils.equals(tab.getTag().toString(), "2")) {
            setMapLayoutVisible(true);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void setMapLayoutVisible(boolean visible) {
        if (visible == false) {
            mapLayout.setVisibility(View.GONE);
        } else {
            mapLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The card is filled with the outlet's data even when show is false. Only its visibility
     * depends on the flag.
     */
    public void showInfoCard(ExpressNetwork network, boolean show) {
        infoView.setVisibility(show ? View.VISIBLE : View.GONE);
        GlideUtils.with(activity).load(CompanyLogoUtils.getLogoUrl(activity, network.getName())).placeholder(R.drawable.company_default).roundedCorners(10).into(ViewFindUtils.findView(infoView, R.id.express_network_near_map_info_logo));
        ViewFindUtils.setText(infoView, R.id.express_network_near_map_info_network_name, "" + network.getName());
        ViewFindUtils.setText(infoView, R.id.express_network_near_map_info_network_address, "" + network.getAddress());
        // Distance is shown as the prefix string, the raw distance, and the meter suffix, for
        // example the prefix, then 350, then the suffix.
        ViewFindUtils.setText(infoView, R.id.express_network_near_map_info_distance, getString(R.string.express_network_near_distance) + network.getDistance() + getString(R.string.express_network_near_meter));
        // The call button appears only when the outlet has a non-empty phone string.
        ViewFindUtils.setVisible(infoView, R.id.express_network_near_map_info_tel, TextUtils.isEmpty(network.getTel()) == false);

        ViewFindUtils.setOnClickListener(infoView, R.id.express_network_near_map_info_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoView.setVisibility(View.GONE);
            }
        });
        ViewFindUtils.setOnClickListener(infoView, R.id.express_network_near_map_info_tel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = network.getTel();
                if (!TextUtils.isEmpty(tel)) {
                    // Several numbers are separated by ';', let the user pick one
                    if (tel.contains(";")) {
                        String[] phones = tel.split(";");
                        EasyAlertDialogFragment.newInstance().title(R.string.express_network_tel).items(phones, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment alertDialogFragment, int index) {
                                EasyTypeAction.startAction(activity, "", "action", "tel:" + phones[index]);
                            }
                        }).show(activity, getChildFragmentManager() == null ? getFragmentManager() : getChildFragmentManager());
                    } else {
                        EasyTypeAction.startAction(activity, "", "action", "tel:" + tel);
                    }
                }
            }
        });
        ViewFindUtils.setOnClickListener(infoView, R.id.express_network_near_map_info_go_map, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument is 0 when the outlet is more than 1000 m away and 2 otherwise.
                // For example, 1500 gives 0 and 800 gives 2.
                MapUtils.goToMapApp(activity, network.getName(), network.getLat(), network.getLng(), network.getDistance() > 1000 ? 0 : 2);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the fragment is detached or the activity is destroyed are
        // ignored.
        if (isAdded() == false || ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        if (requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("company")) {
                String companyStr = data.getStringExtra("company");
                if (!TextUtils.isEmpty(companyStr)) {
                    Company company = GsonUtils.fromJson(companyStr, Company.class);
                    if (company != null) {
                        // The chosen company is stored as JSON under "company_" plus its shipper
                        // code. For example, code "SF" is stored under the key "company_SF".
                        PreferencesUtils.put(activity, "company_" + company.getShipperCode(), GsonUtils.toJson(company));
                        keyword = company.getName();
                        if (!TextUtils.isEmpty(keyword)) {
                            titleBar.setTitle(getString(R.string.express_network_near_title2) + "(" + keyword + ")");
                        } else {
                            titleBar.setTitle(R.string.express_network_near_title2);
                        }
                        // The card is hidden and the selection cleared before refreshing, because
                        // showNetworks rebuilds every marker for the new keyword.
                        infoView.setVisibility(View.GONE);
                        selectedNetwork = null;
                        onRefresh();
                    }
                }
            } else {
                // No company returned: the filter was cleared
                keyword = "";
                // keyword was just set to "", so this always takes the plain-title branch.
                if (!TextUtils.isEmpty(keyword)) {
                    titleBar.setTitle(getString(R.string.express_network_near_title2) + "(" + keyword + ")");
                } else {
                    titleBar.setTitle(R.string.express_network_near_title2);
                }
                infoView.setVisibility(View.GONE);
                selectedNetwork = null;
                onRefresh();
            }
        }
    }

    /**
     * Binds each outlet row with name, address, distance and logo in the same format as the info
     * card.
     */
    public class NearNetworkListAdapter extends CommonHeaderFooterAdapter<ExpressNetwork> {

        NearNetworkListAdapter(EasyActivity activity) {
            super(activity, R.layout.express_network_near_list_item);
        }

        @Override
        public void convert(final ViewHolder holder, final ExpressNetwork network, int position) {
            if (network != null) {
                holder.setText(R.id.express_network_near_list_item_network_name, "" + network.getName());
                holder.setText(R.id.express_network_near_list_item_network_address, "" + network.getAddress());
                holder.setText(R.id.express_network_near_list_item_distance, getString(R.string.express_network_near_distance) + network.getDistance() + getString(R.string.express_network_near_meter));
                GlideUtils.with(activity).load(CompanyLogoUtils.getLogoUrl(activity, network.getName())).placeholder(R.drawable.company_default).roundedCorners(10).into(holder.getView(R.id.express_network_near_list_item_logo));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap goes through onMarkerClick with that outlet's marker, so the
                        // list and the map share one selection. It then zooms to level 18 on the
                        // outlet.
                        onMarkerClick(mapHelper.findMarker(network));
                        mapHelper.moveCameraZoom(network.getLng(), network.getLat(), 18, true);
                    }
                });
            }
        }
    }
}
