/*
 * Shows one parcel's tracking record, keyed by a number and carrier code from the fragment
 * arguments, and offers actions on it. onViewCreated wires the views and bottom action bar, then
 * draws a cached record or a header built from a saved company, and onRefresh queries the server.
 * Every record, cached or fetched, passes through onEventMainThread, which rewrites the shared
 * fields expressNo, shipperCode, phone4Code and company and hands the record to the inner adapter,
 * whose getExpress the other methods read. For carrier codes SF, ZTO and KYSY a four-character
 * phone code is asked for first, unless state is in the 300–399 range.
 */
package cn.drabevex.kuaidi.ui.express;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyInputDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.imageselector.ImageDetailListActivity;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.character.HtmlUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.character.URLEncoderUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.system.KeyboardUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.weixin.WeixinUtils;
import cn.drabevex.easyandroid.view.bottomnavbar.BottomNavBar;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonEmptyAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.ui.network.ExpressNetworkNearActivity;
import cn.drabevex.kuaidi.util.ExpressLocalFileCacheUtils;
import cn.drabevex.kuaidi.util.ExpressUtils;
import cn.drabevex.kuaidi.util.TelUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * 快递查询
 */
public class ExpressDetailFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Hosts the list, whose own nested scrolling is turned off, so this view's scroll events drive
     * the bottom bar fade; a successful result scrolls it back to the top.
     */
    public NestedScrollView mNestedScrollView;
    public RefreshLayout mRefreshLayout;
    public RecyclerView mRecyclerView;
    public RelativeLayout mEffectiveDescLayout;
    public TextView mEffectiveDescTextView;
    public RelativeLayout mSendCityLayout;
    public TextView mSendCityTextView;

    /**
     * Remark line in the header; updateHeadView makes it INVISIBLE when the current record has
     * neither a remark nor a remark image.
     */
    public TextView expressRemarkView;

    /**
     * Its getExpress is the current record for every action and header update, and it never
     * returns null.
     */
    public ExpressDetailAdapter mAdapter;
    public BottomNavBar mBottomNavBar;

    /**
     * Set from the fetched record, from preferences at start, or from the company picker. While
     * null, the header name is blank, no logo is loaded and onEventMainThread hides the action
     * bar.
     */
    public Company company;
    public String expressNo;
    public String shipperCode;
    public String phone4Code;
    /**
     * remark and remarkImage come only from the arguments and only seed the placeholder record
     * that getExpress builds before any record is set.
     */
    public String remark;
    public String remarkImage;
    /**
     * Read once from the arguments and parsed as an integer wherever the phone code input's
     * visibility is decided. Fetched records never update it; they carry their own state.
     */
    public String state;
    public TextView companyNameTextView;
    public TextView expressNoTextView;
    public View emptyView;
    public TextView emptyTextView;
    public ImageView companyLogoImageView;
    /**
     * True while a fade of the bottom bar is running, so scroll events during the fade start no
     * second animation.
     */
    public boolean loadingAnimation;

    public ExpressDetailFragment() {
        put("expressNo", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Number and carrier code pass through ExpressUtils.blankSpaceReplace before use, so the
        // cache lookup, the query and the company picker's echo check all compare the same cleaned
        // values.
        expressNo = ExpressUtils.blankSpaceReplace(BundleUtils.getExtra(getArguments(), "expressNo", ""));
        shipperCode = ExpressUtils.blankSpaceReplace(BundleUtils.getExtra(getArguments(), "shipperCode", ""));
        phone4Code = BundleUtils.getExtra(getArguments(), "phone4Code", "");
        remark = BundleUtils.getExtra(getArguments(), "remark", "");
        remarkImage = BundleUtils.getExtra(getArguments(), "remarkImage", "");
        state = BundleUtils.getExtra(getArguments(), "state", "");
        // Both values are required; without either there is nothing to query, so the host activity
        // is closed before any view is touched.
        if (TextUtils.isEmpty(expressNo) || TextUtils.isEmpty(shipperCode)) {
            activity.finish();
            return;
        }

        mNestedScrollView = ViewFindUtils.findView(view, R.id.nested_scrollview);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.express_detail_recyclerview);
        mEffectiveDescLayout = ViewFindUtils.findView(view, R.id.express_detail_effective_desc_layout);
        // Both summary rows start hidden and are shown only by onEventMainThread when a record
        // with transport entries arrives.
        mEffectiveDescLayout.setVisibility(View.GONE);
        mEffectiveDescTextView = ViewFindUtils.findView(view, R.id.express_detail_effective_desc);
        mSendCityLayout = ViewFindUtils.findView(view, R.id.express_detail_send_city_layout);
        mSendCityLayout.setVisibility(View.GONE);
        mSendCityTextView = ViewFindUtils.findView(view, R.id.express_detail_send_city);
        // The last code the user saved is offered as a coloured, tappable hint; when none is saved
        // a single space is set instead.
        ViewFindUtils.setText(view, R.id.express_detail_phone_4_code_last_input, !TextUtils.isEmpty(PreferencesUtils.get(activity, "express_detail_phone_4_code_last_input", "")) ? new Spanny(activity.getString(R.string.express_detail_phone_4_code_last_input)).append(": ").append(PreferencesUtils.get(activity, "express_detail_phone_4_code_last_input", ""), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color))) : " ");
        ViewFindUtils.setOnClickListener(view, R.id.express_detail_phone_4_code_last_input, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the hint copies the saved code into the input; the user still has to
                // press the button to query.
                ViewFindUtils.setText(view, R.id.express_detail_phone_4_code_input, PreferencesUtils.get(activity, "express_detail_phone_4_code_last_input", ""));
            }
        });
        // Input is shown when state is outside 300–399, no phone code is known and the carrier is
        // SF, ZTO or KYSY. Example: state "120", phone4Code "", shipperCode "ZTO" gives visible;
        // state "320" gives hidden.
        ViewFindUtils.setVisible(view, R.id.express_detail_phone_4_code_layout, (Integer.parseInt(state) < 300 || Integer.parseInt(state) >= 400) && TextUtils.isEmpty(phone4Code) && (TextUtils.equals(shipperCode, "SF") || TextUtils.equals(shipperCode, "ZTO") || TextUtils.equals(shipperCode, "KYSY")));
        // The list and the phone code input are shown as alternatives: the list is visible exactly
        // when the input is not.
        ViewFindUtils.setVisible(view, R.id.express_detail_recyclerview, !ViewFindUtils.getVisible(view, R.id.express_detail_phone_4_code_layout, false));
        ViewFindUtils.setOnClickListener(view, R.id.express_detail_phone_4_code_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText phone4CodeEditText = ViewFindUtils.findView(view, R.id.express_detail_phone_4_code_input);
                // Only input of exactly four characters is accepted and saved to preferences;
                // other input leaves phone4Code as it was, but the refresh below still runs.
                if (!TextUtils.isEmpty(phone4CodeEditText.getText()) && phone4CodeEditText.getText().toString().length() == 4) {
                    phone4Code = phone4CodeEditText.getText().toString();
                    PreferencesUtils.set(activity, "express_detail_phone_4_code_last_input", phone4Code);
                }
                KeyboardUtils.hideKeyboard(phone4CodeEditText);
                // With a code now set, onRefresh queries; if phone4Code is still empty for these
                // carriers it just shows the input again.
                onRefresh();
            }
        });

        mAdapter = new ExpressDetailAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        // The scroll listener is attached only on API 24 and above; on older versions the bar is
        // never faded by scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ScrollChangeHelper.setOnScrollChangeListener(mNestedScrollView, new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (loadingAnimation) {
                        return;
                    }
                    // Scrolling down (scrollY larger than oldScrollY) fades the bar out if it is
                    // not already GONE; the reverse branch fades it in.
                    if (scrollY > oldScrollY && mBottomNavBar != null && mBottomNavBar.getVisibility() != View.GONE) {
                        loadingAnimation = true;
                        Animation animation = AnimationUtils.loadAnimation(activity, cn.drabevex.android.R.anim.easy_fade_out);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                loadingAnimation = false;
                                // Visibility changes only when the fade ends, so the bar stays
                                // drawn while it fades; the Weixin button is hidden along with it.
                                mBottomNavBar.setVisibility(View.GONE);
                                ViewFindUtils.setVisible(view, R.id.express_detail_weixinapp, false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mBottomNavBar.startAnimation(animation);
                    } else if (scrollY < oldScrollY && mBottomNavBar != null && mBottomNavBar.getVisibility() != View.VISIBLE) {
                        loadingAnimation = true;
                        Animation animation = AnimationUtils.loadAnimation(activity, cn.drabevex.android.R.anim.easy_fade_in);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                loadingAnimation = false;
                                mBottomNavBar.setVisibility(View.VISIBLE);
                                // The Weixin button comes back only when AppUtils reports the
                                // package com.tencent.mm as installed.
                                ViewFindUtils.setVisible(view, R.id.express_detail_weixinapp, AppUtils.hasInstall(activity, "com.tencent.mm"));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mBottomNavBar.startAnimation(animation);
                    }
                }
            });
        }
        mRefreshLayout.setRefreshEnabled(true);
        // Pull-to-refresh calls onRefresh on this fragment, the same entry point the buttons and
        // activity results use.
        mRefreshLayout.setOnRefreshListener(this);

        // Inflated without a parent and handed to the adapter as the view it shows when there are
        // no transport items.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.express_detail_empty_item, null);
        emptyTextView = ViewFindUtils.findView(emptyView, R.id.express_detail_empty_item_text);
        // Needed so the ClickableSpans that onEventMainThread puts in this text, the company link
        // and the login link, respond to taps.
        emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mAdapter.setEmptyView(emptyView);

        companyNameTextView = ViewFindUtils.findView(view, R.id.express_detail_company_name);
        expressNoTextView = ViewFindUtils.findView(view, R.id.express_detail_expressno);
        expressRemarkView = ViewFindUtils.findView(view, R.id.express_detail_remark);
        companyLogoImageView = ViewFindUtils.findView(view, R.id.express_detail_company_logo);
        ViewFindUtils.setOnClickListener(view, R.id.express_detail_expressno, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyClick();
            }
        });

        mBottomNavBar = ViewFindUtils.findView(view, R.id.express_detail_bottomnavbar);
        // The bar starts translucent, themed and INVISIBLE; onEventMainThread makes it visible at
        // the end of a result once a company is known.
        mBottomNavBar.setAlpha(0.8f);
        mBottomNavBar.setBackgroundColor(Color.parseColor(themeColor));
        mBottomNavBar.setVisibility(View.INVISIBLE);

        // The order of these seven calls fixes the child positions that setToppingText (0) and
        // setRemoveText (4 and 5) read back, so reordering them relabels the wrong buttons.
        mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().selectColor(0).colorRes(cn.drabevex.android.R.color.titlebar_title_text).textRes(R.string.express_detail_array_topping).icon(R.drawable.express_detail_action_topping).tag("express_detail_action_topping"));
        mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().selectColor(0).colorRes(cn.drabevex.android.R.color.titlebar_title_text).textRes(R.string.express_detail_array_copy).icon(R.drawable.express_detail_action_copy).tag("express_detail_action_copy"));
        mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().selectColor(0).colorRes(cn.drabevex.android.R.color.titlebar_title_text).textRes(R.string.express_detail_array_remark).icon(R.drawable.express_detail_action_remark).tag("express_detail_action_remark"));
        mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().selectColor(0).colorRes(cn.drabevex.android.R.color.titlebar_title_text).textRes(R.string.express_detail_array_remark_state).icon(R.drawable.express_detail_action_remark_state).tag("express_detail_action_remark_state"));
        mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().selectColor(0).colorRes(cn.drabevex.android.R.color.titlebar_title_text).textRes(R.string.express_detail_array_archive).icon(R.drawable.express_detail_action_archive).tag("express_detail_action_archive"));
        mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().selectColor(0).colorRes(cn.drabevex.android.R.color.titlebar_title_text).textRes(R.string.express_detail_array_remove).icon(R.drawable.express_detail_action_remove).tag("express_detail_action_remove"));
        mBottomNavBar.addBottomNav(mBottomNavBar.newBottomNav().selectColor(0).colorRes(cn.drabevex.android.R.color.titlebar_title_text).textRes(R.string.express_detail_array_more).icon(R.drawable.express_detail_action_more).tag("express_detail_action_more"));
        mBottomNavBar.setOnBottomNavClickListener(new BottomNavBar.OnBottomNavClickListener() {
            @Override
            public void onBottomNavClick(View v, int index, BottomNavBar.BottomNav bottomNav) {
                // Dispatch is by tag string. The tags are distinct, so only one branch matches a
                // click even though the checks are separate ifs.
                if (TextUtils.equals(bottomNav.tag().toString(), "express_detail_action_topping")) {
                    toppingClick();
                } if (TextUtils.equals(bottomNav.tag().toString(), "express_detail_action_copy")) {
                    copyClick();
                }if (TextUtils.equals(bottomNav.tag().toString(), "express_detail_action_remark")) {
                    remarkClick();
                }if (TextUtils.equals(bottomNav.tag().toString(), "express_detail_action_remark_state")) {
                    remarkStateClick();
                }if (TextUtils.equals(bottomNav.tag().toString(), "express_detail_action_archive")) {
                    archiveClick();
                }if (TextUtils.equals(bottomNav.tag().toString(), "express_detail_action_remove")) {
                    removeClick();
                }if (TextUtils.equals(bottomNav.tag().toString(), "express_detail_action_more")) {
                    moreClick();
                }
            }
        });

        // A cached record with state above 0 is drawn at once through the same path as a
        // successful query (code 0). Otherwise the company saved under "company_" + shipperCode is
        // loaded and the header is drawn from the placeholder record.
        Express expressCache = ExpressLocalFileCacheUtils.expressInfo(activity, expressNo, shipperCode);
        if (expressCache != null && expressCache.getState() > 0) {
            onEventMainThread(new EasyObjectEvent<>(0, "", expressCache, ""));
        } else {
            company = GsonUtils.fromJson(PreferencesUtils.get(activity, "company_" + shipperCode, ""), Company.class);
            updateHeadView();
        }

        activity.setNavigationBar(Color.parseColor(themeColor), ViewFindUtils.findView(view, R.id.express_detail_bottomnavbar), null);
        activity.setNavigationBar(Color.parseColor(themeColor), ViewFindUtils.findView(view, R.id.refresh_layout), null);
    }

    /**
     * Flips topping between 1 and 0 on the server (a record with topping 1 sends 0), then
     * refreshes so setToppingText relabels the first bar button.
     */
    public void toppingClick() {
        if (mAdapter.getExpress() == null) {
            return;
        }
        ExpressHttpClient.userExpressTopping(activity, mAdapter.getExpress(), mAdapter.getExpress().getTopping() == 1 ? 0 : 1, new Consumer<EasyBaseEvent>() {
            @Override
            public void accept(EasyBaseEvent event) throws Throwable {
                onRefresh();
            }
        });
    }

    /**
     * Copies the record's number; the toast appears only when the clipboard helper reports status
     * 1 and returns non-empty text.
     */
    public void copyClick() {
        if (mAdapter.getExpress() == null) {
            return;
        }
        ClipboardUtils.copyToClipboard(activity, mAdapter.getExpress().getExpressNo(), new ClipboardUtils.ClipboardListener<CharSequence>() {
            @Override
            public void onClipboard(int status, CharSequence clipboard) {
                if (status == 1 && !TextUtils.isEmpty(clipboard)) {
                    ToastUtils.show(activity, activity.getString(cn.drabevex.android.R.string.social_copy_success));
                }
            }
        });
    }

    /**
     * Sends the record as JSON to the remark screen; the REQUEST_CODE_REMARK branch of
     * onActivityResult redraws the header and refreshes when it returns.
     */
    public void remarkClick() {
        if (mAdapter.getExpress() == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, ExpressRemarkActivity.class).putExtra("express", GsonUtils.toJson(mAdapter.getExpress())), ExpressRemarkActivity.REQUEST_CODE_REMARK);
    }

    /**
     * Reads two parallel resource arrays: the label chosen at index i selects the state value at
     * the same index, so both arrays must keep the same length and order.
     */
    public void remarkStateClick() {
        if (mAdapter.getExpress() == null) {
            return;
        }
        final String[] expressStateDescs = activity.getResources().getStringArray(R.array.express_state_desc_list);
        EasyAlertDialogFragment.newInstance().title(R.string.express_detail_array_remark_state_as).items(expressStateDescs, new EasyAlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(EasyAlertDialogFragment dialogFragment, int i) {
                String[] expressStates = activity.getResources().getStringArray(R.array.express_state_list);
                String expressState = expressStates[i];
                ExpressHttpClient.userExpressRemarkState(activity, mAdapter.getExpress(), expressState, new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent event) throws Throwable {
                        onRefresh();
                    }
                });
            }
        }).show(activity);
    }

    /**
     * A record with status 2 gets a recover dialog instead. Archiving closes the activity when the
     * server answers; recovering refreshes in place.
     */
    public void archiveClick() {
        if (mAdapter.getExpress() == null) {
            return;
        }
        if (mAdapter.getExpress().getStatus() != 2) {
            EasyAlertDialogFragment.newInstance().title(R.string.express_detail_array_archive).content(R.string.express_detail_tips_archive_message).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialogFragment, int i) {
                    ExpressHttpClient.userExpressArchive(activity, mAdapter.getExpress(), new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent event) throws Throwable {
                            activity.finish();
                        }
                    });
                }
            }).negativeButton(cn.drabevex.android.R.string.dialog_cancel, null).show(activity);
        } else {
            EasyAlertDialogFragment.newInstance().title(R.string.express_detail_array_recover).content(R.string.express_detail_tips_recover_message).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialogFragment, int i) {
                    ExpressHttpClient.userExpressRecover(activity, mAdapter.getExpress(), new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent event) throws Throwable {
                            onRefresh();
                        }
                    });
                }
            }).negativeButton(cn.drabevex.android.R.string.dialog_cancel, null).show(activity);
        }
    }

    /**
     * Same pattern keyed on status 0: any other status is offered removal, which closes the
     * activity, while status 0 is offered recovery, which refreshes.
     */
    public void removeClick() {
        if (mAdapter.getExpress() == null) {
            return;
        }
        if (mAdapter.getExpress().getStatus() != 0) {
            EasyAlertDialogFragment.newInstance().title(R.string.express_detail_array_remove).content(R.string.express_detail_tips_remove_message).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialogFragment, int i) {
                    ExpressHttpClient.userExpressRemove(activity, mAdapter.getExpress(), new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent event) throws Throwable {
                            activity.finish();
                        }
                    });
                }
            }).negativeButton(cn.drabevex.android.R.string.dialog_cancel, null).show(activity);
        } else {
            EasyAlertDialogFragment.newInstance().title(R.string.express_detail_array_recover).content(R.string.express_detail_tips_recover_message).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialogFragment, int i) {
                    ExpressHttpClient.userExpressRecover(activity, mAdapter.getExpress(), new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent event) throws Throwable {
                            onRefresh();
                        }
                    });
                }
            }).negativeButton(cn.drabevex.android.R.string.dialog_cancel, null).show(activity);
        }
    }

    /**
     * Builds the "more" menu from only the entries that apply to this record, so positions shift
     * from record to record and the click handler matches labels, not indexes.
     */
    public void moreClick() {
        if (mAdapter.getExpress() == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        // Changing the phone code is offered only for carrier codes SF, ZTO and KYSY, the carriers
        // that ask for one.
        if (TextUtils.equals(mAdapter.getExpress().getShipperCode(), "SF") || TextUtils.equals(mAdapter.getExpress().getShipperCode(), "ZTO") || TextUtils.equals(mAdapter.getExpress().getShipperCode(), "KYSY")) {
            list.add(getString(R.string.express_detail_array_change_phone_4_code));
        }
        list.add(getString(R.string.express_detail_array_change_company));
        list.add(getString(R.string.express_detail_array_company_near_network));
        // No company is known for an unsupported carrier; its links and phone are then left out.
        Company expressCompany = mAdapter.getExpress().getCompany();
        if (expressCompany != null && !TextUtils.isEmpty(expressCompany.getUrl())) {
            list.add(getString(R.string.express_detail_array_company_url));
        }
        if (expressCompany != null && !TextUtils.isEmpty(expressCompany.getHelpurl())) {
            list.add(getString(R.string.express_detail_array_company_helpurl));
        }
        if (expressCompany != null && !TextUtils.isEmpty(expressCompany.getKefuurl())) {
            list.add(getString(R.string.express_detail_array_company_kefuurl));
        }
        if (expressCompany != null && !TextUtils.isEmpty(expressCompany.getPhone())) {
            list.add(getString(R.string.express_detail_array_company_phone));
        }
        list.add(getString(R.string.express_detail_array_feedback));
        // Example: a carrier outside the three with no company gives [change company, nearby
        // network, feedback], so index 2 is feedback.
        final String[] items = list.toArray(new String[list.size()]);
        EasyAlertDialogFragment.newInstance().title(ExpressUtils.getCompanyName(activity, mAdapter.getExpress().getCompany()) + " " + mAdapter.getExpress().getExpressNo()).items(items, new EasyAlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(EasyAlertDialogFragment dialogFragment, int i) {
                // Like the inline button this accepts only four characters, but the new code is
                // not saved to preferences as the last input.
                if (TextUtils.equals(list.get(i), getString(R.string.express_detail_array_change_phone_4_code))) {
                    EasyInputDialogFragment.newInstance().title(R.string.express_detail_input_phone_title).hint(R.string.express_detail_input_phone_4_code).content("").positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyInputDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyInputDialogFragment dialogFragment, EditText editText) {
                            if (!TextUtils.isEmpty(editText.getText()) && editText.getText().toString().length() == 4) {
                                phone4Code = editText.getText().toString();
                            }
                            KeyboardUtils.hideKeyboard(editText);
                            onRefresh();
                        }
                    }).show(activity);
                }
                if (TextUtils.equals(list.get(i), getString(R.string.express_detail_array_change_company))) {
                    // Records with state in 300–399 cannot change company; a toast is shown and
                    // the menu click ends here.
                    if (mAdapter.getExpress() != null && mAdapter.getExpress().getState() >= 300 && mAdapter.getExpress().getState() < 400) {
                        ToastUtils.show(activity, R.string.express_detail_tips_cannot_modify_receviced);
                        return;
                    }
                    // The picker is given the current number and code, and onActivityResult only
                    // applies a result that echoes both back unchanged.
                    activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("expressNo", expressNo).putExtra("shipperCode", shipperCode), CompanyListActivity.REQUEST_COMPANY);
                }
                if (TextUtils.equals(list.get(i), getString(R.string.express_detail_array_company_near_network))) {
                    // This and the link and phone entries act on the company field, which
                    // onEventMainThread sets from the same record the menu was built from.
                    if (company != null) {
                        startActivity(new Intent(activity, ExpressNetworkNearActivity.class).putExtra("showBackAction", "1").putExtra("shipperCode", company.getShipperCode()).putExtra("keyword", company.getName()));
                    }
                }
                if (TextUtils.equals(list.get(i), getString(R.string.express_detail_array_company_url))) {
                    if (company != null && !TextUtils.isEmpty(company.getUrl())) {
                        EasyTypeAction.startAction(activity, "", "url", company.getUrl(), "");
                    }
                }
                if (TextUtils.equals(list.get(i), getString(R.string.express_detail_array_company_helpurl))) {
                    if (company != null && !TextUtils.isEmpty(company.getHelpurl())) {
                        EasyTypeAction.startAction(activity, "", "url", company.getHelpurl(), "");
                    }
                }
                if (TextUtils.equals(list.get(i), getString(R.string.express_detail_array_company_kefuurl))) {
                    if (company != null && !TextUtils.isEmpty(company.getKefuurl())) {
                        EasyTypeAction.startAction(activity, "", "url", company.getKefuurl(), "");
                    }
                }
                if (TextUtils.equals(list.get(i), getString(R.string.express_detail_array_company_phone))) {
                    if (company != null) {
                        String phone = company.getPhone();
                        if (!TextUtils.isEmpty(phone)) {
                            // The phone field may hold several numbers separated by ";". Example:
                            // "111;222" gives a two-item picker, while "111" dials straight away.
                            if (phone.contains(";")) {
                                final String[] phones = phone.split(";");
                                EasyAlertDialogFragment.newInstance().title(R.string.express_network_tel).items(phones, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialogFragment, int i) {
                                        TelUtils.callPhone(activity, getChildFragmentManager(), phones[i]);
                                    }
                                }).show(activity);
                            } else {
                                TelUtils.callPhone(activity, getChildFragmentManager(), phone);
                            }
                        }
                    }
                }
                if (TextUtils.equals(list.get(i), getString(R.string.express_detail_array_feedback))) {
                    // Opens the feedback screen by class name, passing a fixed tag and a
                    // URL-encoded detail link built from the record's number, carrier code and
                    // phone code.
                    EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", new Spanny().append("tag=快递反馈&").append("custom=").append(URLEncoderUtils.encode("https://parcel.example/express/detail?expressNo=" + mAdapter.getExpress().getExpressNo() + "&shipperCode=" + mAdapter.getExpress().getShipperCode() + "&phone4Code=" + mAdapter.getExpress().getPhone4Code())).toString());
                }
            }
        }).show(activity);
    }

    /**
     * Child 0 is the topping button because it was added first; its label shows the topped text
     * when topping is 1.
     */
    public void setToppingText() {
        if (mAdapter.getExpress() != null) {
            RadioButton toppingButton = (RadioButton) mBottomNavBar.getChildAt(0);
            toppingButton.setText(getString(mAdapter.getExpress().getTopping() == 1 ? R.string.express_detail_array_topped : R.string.express_detail_array_topping));
        }
    }

    /**
     * Status 2 relabels the archive button (child 4) and status 0 relabels the remove button
     * (child 5) as recover. Neither label is set back here for other statuses.
     */
    public void setRemoveText() {
        if (mAdapter.getExpress() != null) {
            if (mAdapter.getExpress().getStatus() == 2) {
                RadioButton archiveButton = (RadioButton) mBottomNavBar.getChildAt(4);
                archiveButton.setText(getString(R.string.express_detail_array_recover));
            }
            if (mAdapter.getExpress().getStatus() == 0) {
                RadioButton removeButton = (RadioButton) mBottomNavBar.getChildAt(5);
                removeButton.setText(getString(R.string.express_detail_array_recover));
            }
        }
    }

    /**
     * Offline, only the no-network text is set and nothing is queried. With a number and carrier
     * code present the empty text is cleared before refreshing.
     */
    @Override
    public void onInitData() {
        if (!NetworkUtils.isConnected(activity)) {
            emptyTextView.setText(getString(cn.drabevex.android.R.string.tips_no_network));
        } else if (!TextUtils.isEmpty(expressNo) && !TextUtils.isEmpty(shipperCode)) {
            emptyTextView.setText("");
            onRefresh();
        } else {
            emptyTextView.setText(getString(R.string.express_detail_empty));
        }
    }

    /**
     * Reads mAdapter.getExpress(), which builds a placeholder from the fields when no record is
     * set, so it also works before any query has answered.
     */
    public void updateHeadView() {
        HanziFantiUtils.setTextFt(companyNameTextView, company == null ? "" : ExpressUtils.getCompanyName(activity, mAdapter.getExpress().getCompany()));
        HanziFantiUtils.setTextFt(expressNoTextView, expressNo);
        expressRemarkView.setText(mAdapter.getExpress().getRemark());
        expressRemarkView.setVisibility(TextUtils.isEmpty(mAdapter.getExpress().getRemark()) && TextUtils.isEmpty(mAdapter.getExpress().getRemarkImage()) ? View.INVISIBLE : View.VISIBLE);
        // Without a company no logo is loaded and no tap handler is set, though name, number and
        // remark are already written.
        if (company == null) {
            return;
        }
        // The remark image is used as the logo only when it is a network URL; an empty or local
        // value falls back to the company logo, with a placeholder drawable while loading.
        GlideUtils.with(activity.getApplicationContext())
                .load(TextUtils.isEmpty(mAdapter.getExpress().getRemarkImage()) || !URLUtil.isNetworkUrl(mAdapter.getExpress().getRemarkImage()) ? ExpressUtils.getCompanyLogo(activity, company) : mAdapter.getExpress().getRemarkImage())
                .placeholder(R.drawable.company_default)
                .roundedCorners(DimenUtils.dp2px(activity, 5.0f))
                .into(companyLogoImageView);
        companyLogoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo opens the remark image in the image viewer if one exists,
                // otherwise the remark editor.
                if (mAdapter != null && mAdapter.getExpress() != null) {
                    if (!TextUtils.isEmpty(mAdapter.getExpress().getRemarkImage())) {
                        activity.startActivity(new Intent(activity, ImageDetailListActivity.class).putExtra("image", mAdapter.getExpress().getRemarkImage()));
                    } else {
                        remarkClick();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner so a query still in flight does not leave it showing when the fragment
        // returns.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Once the activity is destroyed no query is sent; the spinner is just turned off.
        if (ActivityUtils.isDestroyed(activity)) {
            mRefreshLayout.setRefreshing(false);
            return;
        }
        // Inverse of the input visibility rule. It queries when state is in 300–399, a phone code
        // is known, or the carrier is not SF, ZTO or KYSY. Example: "SF", state "100", phone4Code
        // "" skips the query and shows the input.
        if (Integer.parseInt(state) >= 300 && Integer.parseInt(state) < 400 || !TextUtils.isEmpty(phone4Code) || (!TextUtils.equals(shipperCode, "SF") && !TextUtils.equals(shipperCode, "ZTO") && !TextUtils.equals(shipperCode, "KYSY"))) {
            if (!mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(true);
            }
            // The answer, success or error code, is handed to onEventMainThread, which turns the
            // spinner off.
            ExpressHttpClient.expressQueryPlus(activity, phone4Code, expressNo, shipperCode, new Consumer<EasyObjectEvent<Express>>() {
                @Override
                public void accept(EasyObjectEvent<Express> expressEasyObjectEvent) throws Throwable {
                    onEventMainThread(expressEasyObjectEvent);
                }
            });
        } else {
            ViewFindUtils.setVisible(view, R.id.express_detail_phone_4_code_layout, (Integer.parseInt(state) < 300 || Integer.parseInt(state) >= 400) && TextUtils.isEmpty(phone4Code) && (TextUtils.equals(shipperCode, "SF") || TextUtils.equals(shipperCode, "ZTO") || TextUtils.equals(shipperCode, "KYSY")));
            ViewFindUtils.setVisible(view, R.id.express_detail_recyclerview, !ViewFindUtils.getVisible(view, R.id.express_detail_phone_4_code_layout, false));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ActivityUtils.isDestroyed(activity) && requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK && data != null) {
            String companyStr = data.getStringExtra("company");
            String expressNo = data.getStringExtra("expressNo");
            String shipperCode = data.getStringExtra("shipperCode");
            // The result must carry a company and echo this fragment's number and carrier code; a
            // result for another record is ignored.
            if (TextUtils.isEmpty(companyStr) || !TextUtils.equals(this.expressNo, expressNo) || !TextUtils.equals(this.shipperCode, shipperCode)) {
                return;
            }
            Company company = GsonUtils.fromJson(companyStr, Company.class);
            if (company != null) {
                // The chosen company is saved under its own carrier code key, so the preferences
                // read below and in later sessions find it.
                PreferencesUtils.set(activity, "company_" + company.getShipperCode(), GsonUtils.toJson(company));
                this.company = company;
                // The carrier code is switched before the cache lookup, so the cache is read for
                // the newly chosen carrier.
                this.shipperCode = company.getShipperCode();
                Express expressCache = ExpressLocalFileCacheUtils.expressInfo(activity, expressNo, this.shipperCode);
                if (expressCache != null && expressCache.getState() > 0) {
                    onEventMainThread(new EasyObjectEvent<>(0, "", expressCache, ""));
                } else {
                    this.company = GsonUtils.fromJson(PreferencesUtils.get(activity, "company_" + this.shipperCode, ""), Company.class);
                    updateHeadView();
                }
                emptyTextView.setText("");
                onRefresh();
            }
        } else if (!ActivityUtils.isDestroyed(activity) && requestCode == ExpressRemarkActivity.REQUEST_CODE_REMARK) {
            updateHeadView();
            onRefresh();
        } else if (!ActivityUtils.isDestroyed(activity) && requestCode == 20051) {
            onRefresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void onEventMainThread(final EasyObjectEvent<Express> expressEasyObjectEvent) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // A banner ad is loaded into the ad layout on every result, before the branches below.
        new AdPlus().vipGet(true).loadBannerAd(activity, ViewFindUtils.findView(activity, R.id.express_detail_ad_layout), null);
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setLoading(false);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Code 0 with data is the success case. The record's number, carrier code, phone code and
        // company replace the fields, so later queries and actions use the values it returned.
        if (expressEasyObjectEvent.code == 0 && expressEasyObjectEvent.data != null) {
            mNestedScrollView.scrollTo(0, 0);
            expressNo = expressEasyObjectEvent.data.getExpressNo();
            shipperCode = expressEasyObjectEvent.data.getShipperCode();
            phone4Code = expressEasyObjectEvent.data.getPhone4Code();
            company = expressEasyObjectEvent.data.getCompany();
            mAdapter.setExpress(expressEasyObjectEvent.data);
            // Input visibility is recomputed because phone4Code may have just changed; state still
            // comes from the arguments.
            ViewFindUtils.setVisible(view, R.id.express_detail_phone_4_code_layout, (Integer.parseInt(state) < 300 || Integer.parseInt(state) >= 400) && TextUtils.isEmpty(phone4Code) && (TextUtils.equals(shipperCode, "SF") || TextUtils.equals(shipperCode, "ZTO") || TextUtils.equals(shipperCode, "KYSY")));
            ViewFindUtils.setVisible(view, R.id.express_detail_recyclerview, !ViewFindUtils.getVisible(view, R.id.express_detail_phone_4_code_layout, false));
            if (expressEasyObjectEvent.data.getTransports() != null && expressEasyObjectEvent.data.getTransports().size() > 0) {
                emptyTextView.setText("");
                // States 300–399 and 406 show the effective description and route; other states
                // show the day-hour description when present, with the stagnation note appended in
                // brackets.
                if ((expressEasyObjectEvent.data.getState() >= 300 && expressEasyObjectEvent.data.getState() < 400) || expressEasyObjectEvent.data.getState() == 406) {
                    mEffectiveDescLayout.setVisibility(View.VISIBLE);
                    mEffectiveDescTextView.setText(activity.getString(R.string.express_detail_effective_desc_tip) + ": " + expressEasyObjectEvent.data.getEffectiveDesc());
                    mSendCityLayout.setVisibility(TextUtils.isEmpty(expressEasyObjectEvent.data.getSendCity()) ? View.GONE : View.VISIBLE);
                    // Route text is "send -> receive"; the row is hidden when the send city is
                    // empty, though the text is still set.
                    mSendCityTextView.setText(expressEasyObjectEvent.data.getSendCity() + " -> " + expressEasyObjectEvent.data.getReceiveCity());
                } else if (!TextUtils.isEmpty(expressEasyObjectEvent.data.getDayHourDesc())) {
                    mEffectiveDescLayout.setVisibility(View.VISIBLE);
                    mEffectiveDescTextView.setText(activity.getString(R.string.express_detail_day_hour_desc_tip) + ": " + expressEasyObjectEvent.data.getDayHourDesc());
                    if (!TextUtils.isEmpty(expressEasyObjectEvent.data.getStagnateDesc())) {
                        mEffectiveDescTextView.append("(" + activity.getString(R.string.express_detail_stagnate_desc_tip) + ": " + expressEasyObjectEvent.data.getStagnateDesc() + ")");
                    }
                    mSendCityLayout.setVisibility(TextUtils.isEmpty(expressEasyObjectEvent.data.getSendCity()) ? View.GONE : View.VISIBLE);
                    mSendCityTextView.setText(expressEasyObjectEvent.data.getSendCity() + " -> " + expressEasyObjectEvent.data.getReceiveCity());
                } else {
                    mEffectiveDescLayout.setVisibility(View.GONE);
                    mEffectiveDescTextView.setText("");
                    mSendCityLayout.setVisibility(View.GONE);
                    mSendCityTextView.setText("");
                }
            } else {
                // With no transport entries the empty view gets a two-line message; a third line
                // with a clickable company link is added only when the company has a URL.
                Spanny spanny = new Spanny(getString(R.string.express_detail_empty)).append("\n").append(getString(R.string.express_detail_no_transports), new RelativeSizeSpan(0.9f));
                if (company != null && !TextUtils.isEmpty(company.getUrl())) {
                    spanny.append("\n")
                            .append(getString(R.string.express_detail_no_transports_1), new RelativeSizeSpan(0.9f))
                            .append(getString(R.string.express_detail_no_transports_2)
                                    , new RelativeSizeSpan(0.9f)
                                    , new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color))
                                    , new ClickableSpan() {
                                        @Override
                                        public void onClick(View v) {
                                            if (company != null && !TextUtils.isEmpty(company.getUrl())) {
                                                EasyTypeAction.startAction(activity, "", "url", company.getUrl(), "");
                                            }
                                        }
                                    });
                }
                emptyTextView.setText(spanny);
                mEffectiveDescLayout.setVisibility(View.GONE);
                mEffectiveDescTextView.setText("");
                mSendCityLayout.setVisibility(View.GONE);
                mSendCityTextView.setText("");
            }
            // Run after setExpress so the header and the bar labels read the new record.
            updateHeadView();
            setToppingText();
            setRemoveText();
            ViewFindUtils.setVisible(view, R.id.express_detail_weixinapp, AppUtils.hasInstall(activity, "com.tencent.mm"));
            ViewFindUtils.setOnClickListener(view, R.id.express_detail_weixinapp, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppAgentUtils.onEvent(activity, "EXPRESS_DETAIL_CLICK", "WEIXINAPP");
                    WeixinUtils.openMiniprogram(activity, "pages/index/index?shipperCode=" + shipperCode + "&expressNo=" + expressNo + "&phone4Code=" + phone4Code, 0);
                }
            });
        } else if (expressEasyObjectEvent.code == 11001) {
            ViewFindUtils.setVisible(view, R.id.express_detail_phone_4_code_layout, false);
            ViewFindUtils.setVisible(view, R.id.express_detail_recyclerview, true);
            Spanny spanny = new Spanny("", new RelativeSizeSpan(0.9f)).append(getString(R.string.express_detail_login_tips), new RelativeSizeSpan(0.9f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserLoginActivity", "", "", "", 20051);
                }
            });
            mAdapter.setExpress(null);
            emptyTextView.setText(spanny);
            mEffectiveDescLayout.setVisibility(View.GONE);
            mEffectiveDescTextView.setText("");
            mSendCityLayout.setVisibility(View.GONE);
            mSendCityTextView.setText("");
        } else if (expressEasyObjectEvent.code == 40003 || expressEasyObjectEvent.code == 41004) {
            ViewFindUtils.setVisible(view, R.id.express_detail_phone_4_code_layout, true);
            ViewFindUtils.setVisible(view, R.id.express_detail_recyclerview, false);
            mAdapter.setExpress(null);
            emptyTextView.setText("");
            mEffectiveDescLayout.setVisibility(View.GONE);
            mEffectiveDescTextView.setText("");
            mSendCityLayout.setVisibility(View.GONE);
            mSendCityTextView.setText("");
            ToastUtils.show(activity, expressEasyObjectEvent.message);
        } else {
            ViewFindUtils.setVisible(view, R.id.express_detail_phone_4_code_layout, false);
            ViewFindUtils.setVisible(view, R.id.express_detail_recyclerview, false);
            mAdapter.setExpress(null);
            emptyTextView.setText(expressEasyObjectEvent.message);
            mEffectiveDescLayout.setVisibility(View.GONE);
            mEffectiveDescTextView.setText("");
            mSendCityLayout.setVisibility(View.GONE);
            mSendCityTextView.setText("");
        }
        // The bar is shown only when a company is known, whichever branch ran.
        ViewFindUtils.setVisible(view, R.id.express_detail_bottomnavbar, company != null);
    }

    /**
     * Holds the current record next to its transport items; the fragment reads the record through
     * getExpress for every action.
     */
    public class ExpressDetailAdapter extends CommonEmptyAdapter<Transport> {

        private Express express;

        ExpressDetailAdapter(EasyActivity activity) {
            super(activity, R.layout.express_detail_item);
        }

        /**
         * Never returns null: with no record set it builds one from the fragment's current fields
         * and keeps it until setExpress replaces or clears it.
         */
        public Express getExpress() {
            if (express == null) {
                Express express = new Express();
                express.setExpressNo(expressNo);
                express.setShipperCode(shipperCode);
                express.setRemark(remark);
                express.setRemarkImage(remarkImage);
                express.setCompany(company);
                this.express = express;
            }
            return express;
        }

        /**
         * A null record clears both the record and the items, so the next getExpress call builds a
         * fresh placeholder.
         */
        public void setExpress(Express express) {
            if (express != null) {
                this.express = express;
                setItems(express.getTransports());
            } else {
                this.express = null;
                this.setItems(null);
            }
        }

        @Override
        public void convert(ViewHolder holder, Transport transport, int position) {
            if (transport == null) {
                return;
            }
            // A time with a colon must match yyyy-MM-dd HH:mm:ss; one without is read as
            // yyyy-MM-dd at 00:00. Both are shown as yyyy-MM-dd HH:mm, and a parse failure blanks
            // the field.
            if (!TextUtils.isEmpty(transport.getTime())) {
                LocalDateTime.now();
                LocalDateTime itemDate;
                try {
                    if (transport.getTime().contains(":")) {
                        itemDate = LocalDateTime.parse(transport.getTime(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    } else {
                        itemDate = LocalDate.parse(transport.getTime(), DateTimeFormatter.ofPattern("yyyy-MM-dd")).atStartOfDay();
                    }
                    holder.setText(R.id.express_detail_item_result_time, itemDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                } catch (Exception e) {
                    holder.setText(R.id.express_detail_item_result_time, "");
                }
            }
            // Rows are styled as the head entry when their time equals the first item's time, so
            // every row sharing that time gets the head style.
            if (transport.getTime().equals(this.getItem(0).getTime())) {
                holder.setVisibility(R.id.express_detail_item_image1, View.INVISIBLE);
                // The head icon is the finish icon for states 300–399 and the current icon
                // otherwise.
                holder.setImageResource(R.id.express_detail_item_image2, express.getState() >= 300 && express.getState() < 400 ? R.drawable.express_detail_finish : R.drawable.express_detail_current);
                holder.setTextColor(R.id.express_detail_item_result_time, ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_item_text));
                holder.setTextColor(R.id.express_detail_item_result_content, ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_item_text));
                holder.setVisibility(R.id.express_detail_item_result_status, View.VISIBLE);
                // Status text is stateDesc, followed by stateDescEx in brackets when the two
                // differ.
                holder.setTextFt(R.id.express_detail_item_result_status, express.getStateDesc() + (!TextUtils.equals(express.getStateDesc(), express.getStateDescEx()) ? "(" + express.getStateDescEx() + ")" : ""));
                holder.setTextColor(R.id.express_detail_item_result_status, ExpressUtils.stateTextColor(express.getStateColor(), express.getState()));
            } else {
                holder.setVisibility(R.id.express_detail_item_image1, View.VISIBLE);
                holder.setImageResource(R.id.express_detail_item_image2, R.drawable.express_detail_default);
                holder.setTextColor(R.id.express_detail_item_result_time, ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_item_second_text));
                holder.setTextColor(R.id.express_detail_item_result_content, ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_item_second_text));
                holder.setVisibility(R.id.express_detail_item_result_status, View.GONE);
            }
            if (!TextUtils.isEmpty(transport.getContent())) {
                // Full-width brackets become ASCII brackets, the text goes through
                // HanziFantiUtils.convert, and HTML is reduced to plain text; the phone spans
                // below index into this plain string.
                String content = HtmlUtils.fromHtml(HanziFantiUtils.convert(activity, transport.getContent().replace("【", "[").replace("】", "]"))).toString();
                SpannableString contentSpan = new SpannableString(content);
                // Matches an optional 0, 86 or 17951 prefix, then 1, one of 3,4,5,7,8,9, a digit
                // and eight more digits. groupCount is 2, so the loop reads only group 1, the
                // whole match including any prefix.
                Pattern mobilePattern = Pattern.compile("((?:0|86|17951)?(1[345789][0-9])[0-9]{8})");
                Matcher mobileMatcher = mobilePattern.matcher(content);
                // find is called once, so only the first number's text is linked, but every
                // occurrence of that exact text gets a span.
                if (mobileMatcher.find() && mobileMatcher.groupCount() > 1) {
                    for (int l = 1; l < mobileMatcher.groupCount(); l++) {
                        if (!TextUtils.isEmpty(mobileMatcher.group(l))) {
                            String phone = mobileMatcher.group(l);
                            int start = 0;
                            while (content.indexOf(phone, start) > -1) {
                                int startIndex = content.indexOf(phone, start);
                                int endIndex = content.indexOf(phone, start) + phone.length();
                                contentSpan.setSpan(new PhoneClickableColorSpan(ExpressDetailFragment.this, phone, ContextCompat.getColor(activity, R.color.easy_action_color)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Starting the next search at the end of the last hit keeps spans
                                // from overlapping and ends the loop once indexOf returns -1.
                                start = endIndex;
                            }
                        }
                    }
                }
                // Matches 0 plus two or three digits, a dash and seven or eight digits, with an
                // optional dash and one to four digit extension. The loop again reads only group
                // 1, the whole number with any extension.
                Pattern telPattern = Pattern.compile("(0[0-9]{2,3}-[0-9]{7,8}(-[0-9]{1,4})?)");
                Matcher telMatcher = telPattern.matcher(content);
                if (telMatcher.find() && telMatcher.groupCount() > 1) {
                    for (int l = 1; l < telMatcher.groupCount(); l++) {
                        if (!TextUtils.isEmpty(telMatcher.group(l))) {
                            String phone = telMatcher.group(l);
                            int start = 0;
                            while (content.indexOf(phone, start) > -1) {
                                int startIndex = content.indexOf(phone, start);
                                int endIndex = content.indexOf(phone, start) + phone.length();
                                contentSpan.setSpan(new PhoneClickableColorSpan(ExpressDetailFragment.this, phone, ContextCompat.getColor(activity, R.color.easy_action_color)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                start = endIndex;
                            }
                        }
                    }
                }
                TextView contentTextView = holder.getView(R.id.express_detail_item_result_content);
                // LinkMovementMethod is what makes the phone spans clickable inside the row.
                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                contentTextView.setText(contentSpan);
            }
        }
    }

    /**
     * Draws a phone number in the given colour without an underline and, on tap, dials it through
     * TelUtils, using the fragment's activity and child fragment manager.
     */
    public static class PhoneClickableColorSpan extends ClickableSpan {
        EasyFragment fragment;
        String phone;
        int color;

        PhoneClickableColorSpan(EasyFragment fragment, String phone, int color) {
            this.fragment = fragment;
            this.phone = phone;
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);// 设置前景颜色样式
            ds.setUnderlineText(false);// 设置是否显示下划线
        }

        @Override
        public void onClick(View widget) {
            TelUtils.callPhone(fragment.getEasyActivty(), fragment.getChildFragmentManager(), phone);
        }
    }
}
