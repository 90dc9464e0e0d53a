/*
 * Shows one express company's details: logo, name, one row per phone number, website, a
 * customer-service link, a banner ad and an entry to nearby networks. onCreate resolves the
 * company from a JSON extra or, failing that, from preferences cached under "company_" plus the
 * shipper code, and closes the screen when neither yields one. onInitData fills the views from the
 * shared company field. onResume requests fresh details; on success it replaces that field,
 * rewrites the cache entry and calls onInitData again. The click and long-click handlers read the
 * same field to open or copy links.
 */
package cn.drabevex.kuaidi.ui.company;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.character.HtmlUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.network.ExpressNetworkNearActivity;
import cn.drabevex.kuaidi.util.ExpressUtils;
import cn.drabevex.kuaidi.util.TelUtils;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * One instance is registered as click listener for the website, customer-service and network views
 * and as long-click listener for the website view; handlers tell them apart by view id.
 */
public class CompanyDetailActivity extends EasyActivity implements View.OnClickListener, View.OnLongClickListener {
    protected RefreshLayout mRefreshLayout;
    protected TitleBar mTitleBar;
    protected View rightAction;
    protected View mLayout;
    protected ImageView mLogoView;
    protected TextView mNameView;
    protected LinearLayout mTelLayout;
    /**
     * The only state the handlers share; once onCreate passes its null check it stays non-null,
     * and onResume may replace it with fresher data.
     */
    protected Company company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "company" JSON extra takes precedence; the shipper code is consulted only when that
        // extra is empty or parses to null.
        String companyJson = BundleUtils.getExtra(getIntent(), "company", "");
        if (!TextUtils.isEmpty(companyJson)) {
            company = GsonUtils.fromJson(companyJson, Company.class);
        }
        // The shipper code goes through ExpressUtils.blankSpaceReplace before it becomes part of
        // the preference key.
        String shipperCode = ExpressUtils.blankSpaceReplace(BundleUtils.getExtra(getIntent(), "shipperCode", ""));
        if (!TextUtils.isEmpty(shipperCode) && company == null) {
            // Reads the same "company_<shipperCode>" key that onResume writes after a successful
            // fetch, so a company opened before can be shown from its code alone.
            companyJson = PreferencesUtils.get(activity, "company_" + shipperCode, "");
            company = GsonUtils.fromJson(companyJson, Company.class);
        }
        if (company == null) {
            // Returning here skips setContentView and all view and listener setup.
            finish();
            return;
        }
        setContentView(R.layout.company_detail_activity);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLayout = ViewFindUtils.findView(view, R.id.company_detail_layout);
        mLogoView = ViewFindUtils.findView(view, R.id.company_detail_logo);
        mNameView = ViewFindUtils.findView(view, R.id.company_detail_name);
        mTelLayout = ViewFindUtils.findView(view, R.id.company_detail_tel_layout);
        ViewFindUtils.setOnClickListener(view, R.id.company_detail_website, this);
        ViewFindUtils.setOnLongClickListener(view, R.id.company_detail_website, this);
        ViewFindUtils.setOnClickListener(view, R.id.company_detail_kefuurl, this);
        // The network entry is hidden when the UMENG_CHANNEL meta-data equals "google", ignoring
        // case; its click listener is still attached below.
        boolean gp = "google".equalsIgnoreCase(PackageManagerUtils.getMetaDataValue(this, "UMENG_CHANNEL"));
        ViewFindUtils.setVisible(view, R.id.company_detail_network, !gp);
        ViewFindUtils.setOnClickListener(view, R.id.company_detail_network, this);

        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // themeColor comes from the base activity and must be a string Color.parseColor accepts.
        mLayout.setBackgroundColor(Color.parseColor(themeColor));
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // The banner ad is requested before the null check, so it is requested even when no
        // company is set.
        new AdPlus().vipGet(true).loadBannerAd(activity, (ViewGroup) ViewFindUtils.findView(activity, R.id.company_detail_ad_layout), null);
        if (company == null) {
            return;
        }

        // The customer-service view is shown only when kefuurl is non-empty, so its click handler
        // normally sees a usable link.
        ViewFindUtils.setVisible(view, R.id.company_detail_kefuurl, !TextUtils.isEmpty(company.getKefuurl()));

        GlideUtils.with(getApplicationContext())
                .load(ExpressUtils.getCompanyLogo(activity, company))
                .placeholder(R.drawable.company_default)
                .error(R.drawable.company_default)
                .roundedCorners(DimenUtils.dp2px(activity, 5.0f))
                .into(mLogoView);
        // The display name comes from ExpressUtils.getCompanyName, is passed through
        // HanziFantiUtils.convert, and is then rendered as HTML.
        mNameView.setText(HtmlUtils.fromHtml(HanziFantiUtils.convert(activity, ExpressUtils.getCompanyName(activity, company))));
        String phone = company.getPhone();
        // onInitData runs again after every refresh in onResume, so old phone rows are cleared
        // first, to avoid duplicates and stale numbers.
        mTelLayout.removeAllViews();
        if (!TextUtils.isEmpty(phone)) {
            mTelLayout.setVisibility(View.VISIBLE);
            // Numbers are separated by ";". For example, "A;B" gives two rows labelled with the
            // phone string resource followed by "A" and "B".
            String[] phones = phone.split(";");
            for (int i = 0; phones != null && i < phones.length; i++) {
                final TextView child = (TextView) LayoutInflater.from(activity).inflate(R.layout.express_network_detail_tel_item, null);
                child.setText(getString(R.string.express_network_phone) + ": " + phones[i]);
                // The tag under the R.string.app_name key holds the bare number; both the click
                // and long-click handlers read it back from there.
                child.setTag(R.string.app_name, phones[i] + "");
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap passes the tagged number to TelUtils.callPhone together with the
                        // fragment manager.
                        TelUtils.callPhone(activity, activity.getSupportFragmentManager(), view.getTag(R.string.app_name).toString());
                    }
                });
                child.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The number is copied only when the company and a non-empty tag exist;
                        // returning false otherwise leaves the long press unconsumed.
                        if (company != null && child.getTag(R.string.app_name) != null && !TextUtils.isEmpty(child.getTag(R.string.app_name).toString())) {
                            ClipboardUtils.copyToClipboard(activity, child.getTag(R.string.app_name).toString(), new ClipboardUtils.ClipboardListener<CharSequence>() {
                                @Override
                                public void onClipboard(int flag, CharSequence text) {
                                    // The toast appears only when the clipboard callback reports
                                    // flag 1 and non-empty text.
                                    if (flag == 1 && !TextUtils.isEmpty(text)) {
                                        ToastUtils.show(activity, activity.getString(cn.drabevex.android.R.string.social_copy_success));
                                    }
                                }
                            });
                            return true;
                        }
                        return false;
                    }
                });
                mTelLayout.addView(child);
            }
        }
        // When the URL is empty the website view is left with its layout text.
        if (!TextUtils.isEmpty(company.getUrl())) {
            ViewFindUtils.setText(view, R.id.company_detail_website, getString(R.string.express_network_website) + ": " + company.getUrl());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh runs on every resume when a shipper code is known; companyDetail sets a
        // cache time of 3600*24 on this request.
        if (company != null && !TextUtils.isEmpty(company.getShipperCode())) {
            CompanyHttpClient.companyDetail(activity, company.getShipperCode()).observeToEasyObject(Company.class).subscribe(new Consumer<EasyObjectEvent<Company>>() {
                @Override
                public void accept(EasyObjectEvent<Company> event) throws Throwable {
                    // Only code 0 is applied. Other codes, and errors passed to the empty error
                    // consumer, leave the current company on screen without any message.
                    if (event.code == 0) {
                        company = event.data;
                        // Stored under the returned company's shipper code, which onCreate can
                        // read back on a later launch.
                        PreferencesUtils.set(activity, "company_" + company.getShipperCode(), GsonUtils.toJson(company));
                        onInitData();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.company_detail_network) {
            if (company == null) {
                return;
            }
            // Opens the nearby-network list with "showBackAction" set to "1", the shipper code,
            // and the company name as search keyword.
            startActivity(new Intent(activity, ExpressNetworkNearActivity.class).putExtra("showBackAction", "1").putExtra("shipperCode", company.getShipperCode()).putExtra("keyword", company.getName()));
        }
        if (view.getId() == R.id.company_detail_website) {
            if (company == null || TextUtils.isEmpty(company.getUrl())) {
                return;
            }
            // The website is opened through EasyTypeAction with the "url" type; an empty URL is
            // ignored above.
            EasyTypeAction.startAction(activity, "", "url", company.getUrl(), "");
        }
        if (view.getId() == R.id.company_detail_kefuurl) {
            if (company != null && !TextUtils.isEmpty(company.getKefuurl())) {
                EasyTypeAction.startAction(activity, "", "url", company.getKefuurl(), "");
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the website view has a long-click action here; true is returned only when a copy
        // was started, so other long presses stay unconsumed.
        if (view.getId() == R.id.company_detail_website) {
            if (company != null && !TextUtils.isEmpty(company.getUrl())) {
                ClipboardUtils.copyToClipboard(activity, company.getUrl(), new ClipboardUtils.ClipboardListener<CharSequence>() {
                    @Override
                    public void onClipboard(int flag, CharSequence text) {
                        if (flag == 1 && !TextUtils.isEmpty(text)) {
                            ToastUtils.show(activity, activity.getString(cn.drabevex.android.R.string.social_copy_success));
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }
}
