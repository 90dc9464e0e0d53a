/*
 * Shows a two-column grid of tools built from the bundled tool_items.json, plus a server-supplied
 * app list under some conditions. A tap either copies text to the clipboard or passes the item's
 * fields to EasyTypeAction with request code REQUEST_CODE plus the item's position. onInitData
 * builds the list on an IO thread and hands it to the adapter on the main thread. When a launched
 * screen returns OK with a "company" extra, onActivityResult finds the tapped item from the
 * request-code offset. It then opens company details, dials a number, opens a URL or opens the
 * nearby-network screen, depending on the item's titleRes.
 */
package cn.drabevex.kuaidi.ui.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.ui.company.CompanyDetailActivity;
import cn.drabevex.kuaidi.ui.network.ExpressNetworkNearActivity;
import cn.drabevex.kuaidi.util.TelUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ToolFragment extends EasyFragment {
    
    /**
     * Base for per-item request codes: the item at position 3 launches with 1237, and
     * onActivityResult subtracts this base to get back to index 3.
     */
    public static int REQUEST_CODE = 1234;

    protected TitleBar mTitleBar;
    protected RecyclerView mRecyclerView;
    protected RefreshLayout mRefreshLayout;
    /**
     * Holds two item shapes: local entries that name their title and image as resource names
     * (titleRes, imageRes), and server entries that carry literal appName and appIcon values.
     */
    protected CommonAdapter<JsonObject> mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(cn.drabevex.android.R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);
        mTitleBar.setTitle(R.string.main_radio_item_1);
        mAdapter = new CommonAdapter<JsonObject>(activity, R.layout.tool_item) {
            @Override
            public void convert(ViewHolder holder, JsonObject item, int position) {
                // Resource names are turned into ids at bind time, so a name in the JSON with no
                // matching resource resolves here rather than when the asset is loaded.
                if (GsonUtils.has(item, "titleRes")) {
                    holder.setTextFt(R.id.tool_item_title, ResourceUtils.getStringId(activity, GsonUtils.get(item, "titleRes", "")));
                    GlideUtils.with(activity).load(ResourceUtils.getDrawableId(activity, GsonUtils.get(item, "imageRes", ""))).into(holder.getView(R.id.tool_item_image));
                }
                // Runs after the titleRes branch, so an item holding both key sets shows the
                // server text and icon.
                if (GsonUtils.has(item, "appName")) {
                    holder.setTextFt(R.id.tool_item_title, GsonUtils.get(item, "appName", ""));
                    GlideUtils.with(activity).load(GsonUtils.get(item, "appIcon", "")).into(holder.getView(R.id.tool_item_image));
                }

                // The listener is set again on every bind, and the position it captures is the one
                // passed to this convert call.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String titleText = GsonUtils.has(item, "titleRes") ? activity.getString(ResourceUtils.getStringId(activity, GsonUtils.get(item, "titleRes", ""))) : "";
                        // appName takes precedence over the resolved title; an item with neither
                        // gets an empty name.
                        String name = GsonUtils.has(item, "appName") ? GsonUtils.get(item, "appName", "") : titleText;

                        // Clipboard entries copy their args and return here, so they never get a
                        // request code and never reach onActivityResult.
                        if (TextUtils.equals(GsonUtils.get(item, "type", ""), "clipboard")) {
                            String clipArgs = GsonUtils.get(item, "args", "");
                            ClipboardUtils.copyToClipboard(activity, clipArgs, new ClipboardUtils.ClipboardListener<CharSequence>() {
                                @Override
                                public void onClipboard(int state, CharSequence clipboardText) {
                                    // The toast appears only when the listener reports state 1
                                    // with non-empty text; every other outcome stays silent.
                                    if (state == 1 && !TextUtils.isEmpty(clipboardText)) {
                                        ToastUtils.show(activity, activity.getString(R.string.tool_express_website_copy_success));
                                    }
                                }
                            });
                            return;
                        }

                        String type = GsonUtils.get(item, "type", "");
                        String action = GsonUtils.get(item, "action", "");
                        String args = GsonUtils.get(item, "args", "");
                        String appid = GsonUtils.get(item, "appid", "");
                        String ghid = GsonUtils.get(item, "ghid", "");
                        // Encodes the position in the request code: tapping position 5 sends 1239,
                        // which onActivityResult maps back to item 5.
                        EasyTypeAction.startAction(activity, name, type, action, args, appid, ghid, REQUEST_CODE + position);
                    }
                });
            }
        };
        // Two columns with 4dp padding on each side of the list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        mRecyclerView.setAdapter(mAdapter);
        int padding = DimenUtils.dp2px(activity, 4);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        // Pull-to-refresh is off, so the list is loaded only through onInitData.
        mRefreshLayout.setRefreshEnabled(false);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // just(1) only starts the chain and its value is ignored; map does the blocking asset read
        // and the optional HTTP call on the IO scheduler set below.
        Observable.just(1).map(new Function<Integer, List<JsonObject>>() {
            @Override
            public List<JsonObject> apply(Integer state) throws Throwable {
                List<JsonObject> toolItems = new ArrayList<>();
                List<JsonObject> data = GsonUtils.fromJsonArray(FileUtils.readAssetsFile(activity, "tool_items.json"), JsonObject.class);
                for (int i = 0; i < data.size(); i++) {

                    // Drops the network tool when the UMENG_CHANNEL meta-data equals "google",
                    // ignoring case.
                    if (TextUtils.equals(GsonUtils.get(data.get(i), "titleRes", ""), "tool_express_network") && "google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
                        continue;
                    }

                    // Drops the send tool in store-verify mode, or when the
                    // tool_express_send_enable preference is "0"; a missing preference reads as ""
                    // and keeps the entry.
                    if (TextUtils.equals(GsonUtils.get(data.get(i), "titleRes", ""), "tool_express_send") && (EasyPreferences.isStoreVerify(activity) || TextUtils.equals(PreferencesUtils.get(activity, "tool_express_send_enable", ""), "0"))) {
                        continue;
                    }

                    toolItems.add(data.get(i));
                }

                // The server list is requested only when the com.tencent.mm package is installed
                // and store-verify mode is off.
                if (AppUtils.hasInstall(activity, "com.tencent.mm") && !EasyPreferences.isStoreVerify(activity)) {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("flag", "wxapp");
                    // Synchronous post on this IO thread, with cacheTime 24*60*60 = 86400.
                    EasyListEvent<JsonObject> result = EasyHttp.post(activity)
                            .url("/api/app/appList")
                            .params(params)
                            .cacheTime(24 * 60 * 60)
                            .executeToEasyList(JsonObject.class);
                    // A null result or a nonzero code leaves only the local entries; server
                    // entries are appended after them, so local items keep their positions.
                    if (result != null && result.code == 0) {
                        toolItems.addAll(result.list);
                    }
                }

                return toolItems;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<JsonObject>>() {
            @Override
            public void accept(List<JsonObject> toolItems) throws Throwable {
                // Replaces the adapter's items on the main thread.
                mAdapter.setItems(toolItems);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Throwable {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only offsets in [0, itemCount): with 5 items, 1236 passes as index 2, while 1240
        // (offset 6) or any code below 1234 is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode - REQUEST_CODE >= 0 && requestCode - REQUEST_CODE < mAdapter.getItemCount()) {
            // Expects the returned intent to carry the selected company as JSON under "company".
            String result = data.getStringExtra("company");
            if (!TextUtils.isEmpty(result)) {
                Company company = GsonUtils.fromJson(result, Company.class);
                if (company != null) {
                    // Uses the item now at that index, which relies on the list order being
                    // unchanged since the launch.
                    JsonObject item = mAdapter.getItem(requestCode - REQUEST_CODE);
                    // Each titleRes check below stands alone; an item has one titleRes, so at most
                    // one branch acts.
                    if (TextUtils.equals(GsonUtils.get(item, "titleRes", ""), "tool_express_company")) {
                        startActivity(new Intent(activity, CompanyDetailActivity.class)
                                .putExtra("shipperCode", company.getShipperCode())
                                .putExtra("company", GsonUtils.toJson(company)));
                    }
                    if (TextUtils.equals(GsonUtils.get(item, "titleRes", ""), "tool_express_phone")) {
                        String phone = company.getPhone();
                        if (!TextUtils.isEmpty(phone)) {
                            // Numbers are separated by ";": "a;b" gives two entries and a chooser
                            // dialog, while "a" dials directly.
                            String[] phones = phone.split(";");
                            if (phones.length == 1) {
                                TelUtils.callPhone(activity, getChildFragmentManager(), phones[0]);
                            } else {
                                EasyAlertDialogFragment.newInstance().title(R.string.tool_express_phone).items(phones, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                                        // which indexes the same phones array that was shown in
                                        // the dialog.
                                        TelUtils.callPhone(activity, getChildFragmentManager(), phones[which]);
                                    }
                                }).show(activity);
                            }
                        }
                    }
                    if (TextUtils.equals(GsonUtils.get(item, "titleRes", ""), "tool_express_url")) {
                        // The company URL and the customer-service URL below both open through the
                        // "url" action type with an empty name.
                        EasyTypeAction.startAction(activity, "", "url", company.getUrl(), "");
                    }
                    if (TextUtils.equals(GsonUtils.get(item, "titleRes", ""), "tool_express_kefu")) {
                        EasyTypeAction.startAction(activity, "", "url", company.getKefuurl(), "");
                    }
                    if (TextUtils.equals(GsonUtils.get(item, "titleRes", ""), "tool_express_network")) {
                        // Opens the nearby-network screen with its back action on, filtered by the
                        // company's shipper code and name.
                        startActivity(new Intent(activity, ExpressNetworkNearActivity.class)
                                .putExtra("showBackAction", "1")
                                .putExtra("shipperCode", company.getShipperCode())
                                .putExtra("keyword", company.getName()));
                    }
                }
            }
        }
    }
}
