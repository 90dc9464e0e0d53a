/*
 * Shows nearby express-company networks both as markers on an AMap map and as a paged list,
 * optionally filtered by one company name held in keyword. setupMap creates the MapOverlayHelper
 * that every later map call uses, so it must run before the location callbacks or showNetworks.
 * The first location fix triggers onRefresh, and onLoad fetches the following pages through
 * ExpressNetworkApi. Each response goes through showNetworks, which fills the adapter and rebuilds
 * every marker. Clicking a marker or a list row opens the info panel and swaps marker icons, while
 * lastMarkerNetwork remembers which network's marker currently shows the selected icon.
 */
package cn.drabevex.kuaidi.map.amap;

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

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.MapUtils;
import cn.drabevex.easyandroid.util.image.BitmapUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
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

public class AMapExpressNetworkNearFragment extends AMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener, AMap.OnMarkerClickListener, TabLayout.OnTabSelectedListener{

    /**
     * Sets defaults for the two values onViewCreated reads from the arguments: "0" means no back
     * action is added, and an empty keyword means the filter action is shown and requests carry no
     * company filter.
     */
    public AMapExpressNetworkNearFragment() {
        put("showBackAction", "0");
        put("keyword", "");
    }

    private TitleBar titleBar;
    private NearNetworkListAdapter adapter;

    private FrameLayout mapLayout;
    private View infoView;
    private MapOverlayHelper mapHelper;
    /**
     * Network whose marker was last given the selected icon, so the next click can restore its
     * normal icon. It is null when nothing is selected and is cleared whenever the filter changes.
     */
    private ExpressNetwork lastMarkerNetwork;
    /**
     * Company name sent with every near-list request and shown in the title. It is empty when no
     * filter applies.
     */
    private String keyword;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_network_near_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = ViewFindUtils.findView(view, R.id.titlebar);

        // With keyword "X" the title becomes the near title followed by "(X)". An empty keyword
        // shows the plain title.
        keyword = getArguments().getString("keyword", "");
        if(!TextUtils.isEmpty(keyword)) {
            titleBar.setTitle(getString(R.string.express_network_near_title2) + "(" + keyword + ")");
        } else {
            titleBar.setTitle(R.string.express_network_near_title2);
        }

        // A missing showBackAction reads as "", which is not "0", so the back action is added
        // unless a caller explicitly passes "0".
        if(!TextUtils.equals(getArguments().getString("showBackAction", ""), "0")){
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }

        // The filter action only exists when no keyword came in through the arguments. A keyword
        // supplied by the caller therefore cannot be changed from this screen.
        if(TextUtils.isEmpty(keyword)) {
            titleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_filter) {
                @Override
                public void performAction(View v) {
                    activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("showDelete", 1), CompanyListActivity.REQUEST_COMPANY);
                }
            });
        }

        // Created here because setupMap, onRefresh and onLoad all read page size and page from it.
        adapter = new NearNetworkListAdapter(activity);
    }

    @Override
    public void setupMap(@NonNull AMap map) {
        // The map view is added before the info panel, so the panel is drawn on top of the map
        // inside mapLayout.
        mapLayout = ViewFindUtils.findView(view, R.id.express_network_near_map_layout);
        infoView = LayoutInflater.from(activity).inflate(R.layout.express_network_near_map_info_item, mapLayout, false);

        mapLayout.addView(mapView);
        mapLayout.addView(infoView);

        addControllerLayout(mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored longitude or latitude of 0 is treated as having no fix yet. In that
                // case a new location is requested instead of fitting the markers.
                if(LocationUtils.getLongitude(activity) != 0 && LocationUtils.getLatitude(activity) != 0) {
                    mapHelper.zoomToSpan(activity);
                } else {
                    refreshLocation();
                }
            }
        });

        // Starts at zoom 13 centred on the last stored location without animation. Registering
        // this fragment routes every marker tap to onMarkerClick.
        mapHelper = new MapOverlayHelper(map);
        mapHelper.setZoomLevel(13);
        mapHelper.moveTo(LocationUtils.getLongitude(activity), LocationUtils.getLatitude(activity), false);
        mapHelper.setOnMarkerClickListener(this);

        // Called only after mapHelper exists, because the location callbacks that may follow
        // dereference it.
        super.setupMap(map);
    }

    @Override
    public void onFirstLocation(Location location) {
        super.onFirstLocation(location);
        // The first fix moves the my-location marker and then loads page 1. Later fixes below only
        // move the marker and never reload the list.
        mapHelper.updateMyLocation(activity, false);
        onRefresh();
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        super.onLocationChanged(location);
        mapHelper.updateMyLocation(activity, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result can arrive after the fragment is detached or the activity is gone, and the
        // code below touches views and starts requests.
        if(!isAdded()){
            return;
        }
        if(ActivityUtils.isActivityDestroyed(activity)){
            return;
        }
        // 101: company filter picked in CompanyListActivity
        if(requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK) {
            // The picked company comes back as JSON. It is saved in preferences under "company_"
            // plus its shipper code, and its name becomes the new keyword. An empty or unparseable
            // string leaves the current filter untouched.
            if(data != null && data.hasExtra("company")){
                String companyString = data.getStringExtra("company");
                if(!TextUtils.isEmpty(companyString)){
                    Company company = GsonUtils.fromJson(companyString, Company.class);
                    if(company != null) {
                        PreferencesUtils.put(activity, "company_" + company.getShipperCode(), GsonUtils.toJson(company));
                        keyword = company.getName();
                        if (!TextUtils.isEmpty(keyword)) {
                            titleBar.setTitle(getString(R.string.express_network_near_title2) + "(" + keyword + ")");
                        } else {
                            titleBar.setTitle(R.string.express_network_near_title2);
                        }
                        // The info panel and the remembered selection refer to markers that the
                        // coming refresh rebuilds, so both are reset first.
                        infoView.setVisibility(View.GONE);
                        lastMarkerNetwork = null;
                        onRefresh();
                    }
                }
            }else{
                // RESULT_OK without a company extra clears the filter. Because keyword is now
                // empty, the plain title is always chosen here.
                keyword = "";
                if (!TextUtils.isEmpty(keyword)) {
                    titleBar.setTitle(getString(R.string.express_network_near_title2) + "(" + keyword + ")");
                } else {
                    titleBar.setTitle(R.string.express_network_near_title2);
                }
                infoView.setVisibility(View.GONE);
                lastMarkerNetwork = null;
                onRefresh();
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        if(ActivityUtils.isActivityDestroyed(activity)){
            return;
        }
        // refresh and onLoad share this one Disposable. Starting either cancels whichever
        // request is still in flight, so an older page cannot land after a newer one.
        if(loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Always requests page 1 for the current location and keyword. A failure is wrapped as an
        // EasyListEvent with code -1, the throwable's message and a null list, so errors reach the
        // adapter through the same showNetworks path.
        loadDisposable = ExpressNetworkApi.requestNearList(activity, LocationUtils.getLongitude(activity), LocationUtils.getLatitude(activity), keyword, adapter.getPageSize(), 1)
                .observeToEasyList(ExpressNetwork.class)
                .subscribe(new Consumer<EasyListEvent<ExpressNetwork>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<ExpressNetwork> expressNetworkNearList) throws Exception {
                        showNetworks(expressNetworkNearList, keyword, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        showNetworks(new EasyListEvent<ExpressNetwork>(-1, throwable.getMessage(), null, null), keyword, 1);
                    }
                });
    }

    /**
     * Holds whichever list request, refresh or load, was started last. onDestroy disposes it.
     */
    private Disposable loadDisposable;
    @SuppressLint("CheckResult")
    @Override
    public void onLoad() {
        if(ActivityUtils.isActivityDestroyed(activity)){
            return;
        }
        if(loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Asks for the page after the adapter's current one, for example page 3 once pages 1 and 2
        // are shown. The callback recomputes getPage() + 1, which gives the same number because
        // the adapter page only advances in setPageItems.
        loadDisposable = ExpressNetworkApi.requestNearList(activity, LocationUtils.getLongitude(activity), LocationUtils.getLatitude(activity), keyword, adapter.getPageSize(), adapter.getPage() + 1)
                .observeToEasyList(ExpressNetwork.class)
                .subscribe(new Consumer<EasyListEvent<ExpressNetwork>>() {
                    @Override
                    public void accept(@NonNull EasyListEvent<ExpressNetwork> expressNetworkNearList) throws Exception {
                        showNetworks(expressNetworkNearList, keyword, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        showNetworks(new EasyListEvent<ExpressNetwork>(-1, throwable.getMessage(), null, null), keyword, adapter.getPage() + 1);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending list callback from touching the adapter and map after the
        // fragment is destroyed.
        if(loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

    public void showNetworks(EasyListEvent<ExpressNetwork> expressNetworkNearList, String lastKeyword, int page){
        // A page is only applied while the fragment is attached and the passed keyword equals the
        // current keyword.
        if(this.isAdded() && TextUtils.equals(this.keyword, lastKeyword)) {
            // The adapter receives the response code, message, list and page number together. The
            // click listener passed with them re-requests the location through refreshLocation.
            adapter.setPageItems(activity, null, null, null, expressNetworkNearList.code, expressNetworkNearList.message, expressNetworkNearList.list, page, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshLocation();
                }
            });

            // Markers are rebuilt from the adapter's whole list, not just the page that arrived.
            // After an onLoad the map shows every loaded page, and zoomToSpan fits them all.
            mapHelper.clearMarkers();
            mapHelper.addMarkers(activity, adapter.getList());
            mapHelper.zoomToSpan(activity);
        }
    }

    /**
     * Hiding mapLayout hides the map and the info panel together, since both are its children.
     */
    public void setMapLayoutVisible(boolean visible){
        if(!visible){
            mapLayout.setVisibility(View.GONE);
        }else{
            mapLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders each network's name, address, distance and company logo. The logo URL is looked up
     * by the network's name.
     */
    public class NearNetworkListAdapter extends CommonHeaderFooterAdapter<ExpressNetwork> {
        NearNetworkListAdapter(EasyActivity activity) {
            super(activity, R.layout.express_network_near_list_item);
        }

        @Override
        public void convert(ViewHolder viewHolder, final ExpressNetwork item, int position) {
            if(item == null){
                return;
            }
            viewHolder.setText(R.id.express_network_near_list_item_network_name, item.getName() + "");
            viewHolder.setText(R.id.express_network_near_list_item_network_address, item.getAddress() + "");
            // The distance is wrapped between the distance label and the meter label. For example,
            // 350 shows as the label, then 350, then the meter suffix.
            viewHolder.setText(R.id.express_network_near_list_item_distance, getString(R.string.express_network_near_distance) + item.getDistance() + getString(R.string.express_network_near_meter));

            GlideUtils.with(activity)
                    .load(CompanyLogoUtils.getLogoUrl(activity, item.getName()))
                    .placeholder(R.drawable.company_default)
                    .roundedCorners(10)
                    .into(viewHolder.getView(R.id.express_network_near_list_item_logo));
            // Tapping a row behaves like tapping that network's marker. onMarkerClick first pans
            // the map there, then zoomTo brings it to level 18 with animation.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMarkerClick(mapHelper.getMarker(item));
                    mapHelper.zoomTo(item.getLng(), item.getLat(), 18, true);
                }
            });
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab tag "1" hides the map, leaving only the list, and "2" shows it again. Null tabs,
        // tabs without a tag and any other tags change nothing.
        if(tab != null && tab.getTag() != null && TextUtils.equals(tab.getTag().toString(), "1")){
            setMapLayoutVisible(false);
        }
        if(tab != null && tab.getTag() != null && TextUtils.equals(tab.getTag().toString(), "2")){
            setMapLayoutVisible(true);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Fills the overlay panel for one network, and show only decides whether the panel is visible.
     * The click listeners are replaced on every call so that they act on the latest item.
     */
    public void showNetworkInfo(final ExpressNetwork item, boolean show){
        infoView.setVisibility(show ? View.VISIBLE : View.GONE);

        GlideUtils.with(activity)
                .load(CompanyLogoUtils.getLogoUrl(activity, item.getName()))
                .placeholder(R.drawable.company_default)
                .roundedCorners(10)
                .into(ViewFindUtils.findView(infoView, R.id.express_network_near_map_info_logo));
        ViewFindUtils.setText(infoView, R.id.express_network_near_map_info_network_name, item.getName() + "");
        ViewFindUtils.setText(infoView, R.id.express_network_near_map_info_network_address, item.getAddress() + "");
        ViewFindUtils.setText(infoView, R.id.express_network_near_map_info_distance, getString(R.string.express_network_near_distance) + item.getDistance() + getString(R.string.express_network_near_meter));
        // The call button is only visible when the network has a phone number.
        ViewFindUtils.setVisible(infoView, R.id.express_network_near_map_info_tel, !TextUtils.isEmpty(item.getTel()));

        ViewFindUtils.setOnClickListener(infoView, R.id.express_network_near_map_info_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoView.setVisibility(View.GONE);
            }
        });

        ViewFindUtils.setOnClickListener(infoView, R.id.express_network_near_map_info_tel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = item.getTel();
                if (TextUtils.isEmpty(tel)) {
                    return;
                }
                // Several numbers are stored separated by ";", for example "a;b", which becomes a
                // two-item chooser that dials the picked entry. The child fragment manager is
                // preferred for showing the dialog.
                if (tel.contains(";")) {
                    final String[] phones = tel.split(";");
                    EasyAlertDialogFragment.newInstance().title(R.string.express_network_tel).items(phones, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            EasyTypeAction.handleAction(activity, "", "action", "tel:" + phones[which]);
                        }
                    }).show(activity, getChildFragmentManager() == null ? getFragmentManager() : getChildFragmentManager());
                } else {
                    EasyTypeAction.handleAction(activity, "", "action", "tel:" + tel);
                }
            }
        });

        ViewFindUtils.setOnClickListener(infoView, R.id.express_network_near_map_info_go_map, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument is 0 for networks farther than 1000 m and 2 otherwise. For
                // example, 1500 gives 0 and 800 gives 2.
                MapUtils.goToMapApp(activity, item.getName(), item.getLat(), item.getLng(), item.getDistance() > 1000 ? 0 : 2);
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker with no attached object is not tied to a network, so tapping it just fits all
        // markers into view. Network markers carry an Integer that getNetwork resolves back to the
        // network.
        if(marker.getObject() == null) {
            mapHelper.zoomToSpan(activity);
        } else {
            final ExpressNetwork item = mapHelper.getNetwork((Integer) marker.getObject());
            showNetworkInfo(item, true);
            mapHelper.moveTo(item.getLng(), item.getLat(), true);

            // Reload the logo and switch the clicked marker to its selected icon
            Observable.just(CompanyLogoUtils.getLogoUrl(activity, item.getName()))
                    .map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(String s) throws Throwable {
                            // Glide's get() blocks until the download finishes, so this map step
                            // runs on the io scheduler. The file is decoded at 22 dp square and
                            // rounded with radius 90, and the icon is then set on the main thread.
                            return BitmapUtils.toRoundCorner(BitmapUtils.decodeFile(Glide.with(activity).download(s).submit(DimenUtils.dipToPx(activity, 22) , DimenUtils.dipToPx(activity, 22)).get().getAbsolutePath(), DimenUtils.dipToPx(activity, 22), DimenUtils.dipToPx(activity, 22)), 90);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Throwable {
                            marker.setIcon(mapHelper.createSelectedMarkerOptions(activity, item, bitmap).getIcon());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            LogUtils.logError(throwable, throwable.getMessage());
                        }
                    });

            // Restore the normal icon of the previously selected marker
            if(lastMarkerNetwork != null && lastMarkerNetwork != item) {
                // Only runs when a different network was selected before. Tapping the same marker
                // again skips the restore and leaves lastMarkerNetwork unchanged. The field is
                // updated before the async restore starts, so the next click already sees the new
                // selection.
                final ExpressNetwork lastItem = lastMarkerNetwork;
                lastMarkerNetwork = item;
                Observable.just(CompanyLogoUtils.getLogoUrl(activity, lastItem.getName()))
                        .map(new Function<String, Bitmap>() {
                            @Override
                            public Bitmap apply(String s) throws Throwable {
                                return BitmapUtils.toRoundCorner(BitmapUtils.decodeFile(Glide.with(activity).download(s).submit(DimenUtils.dipToPx(activity, 22) , DimenUtils.dipToPx(activity, 22)).get().getAbsolutePath(), DimenUtils.dipToPx(activity, 22), DimenUtils.dipToPx(activity, 22)), 90);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Throwable {
                                // The marker for lastItem is looked up again when the bitmap
                                // arrives, not when the click happened.
                                mapHelper.getMarker(lastItem).setIcon(mapHelper.createMarkerOptions(activity, lastItem, bitmap).getIcon());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Throwable {

                            }
                        });
            } else {
                // Covers both the first selection and a repeated tap on the already selected
                // network.
                lastMarkerNetwork = item;
            }
        }
        // Returning true tells AMap that the click has been handled, so its default marker
        // behaviour does not run.
        return true;
    }
}
