/*
 * Shows tracking details as swipeable pages, one detail fragment per JSON item held by the pager
 * adapter. It starts in one of two modes. Single mode has just a number and a shipper code; list
 * mode uses a serialized list together with the page, type and code extras. In list mode, landing
 * on the second-to-last page fetches the next page through ExpressHttpClient and appends it. The
 * title bar share action composes the visible pager screenshot with a QR code for a share URL. The
 * scan action asks for camera permission, and its result is handled in onActivityResult.
 */
package cn.drabevex.kuaidi.ui.express;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.qrcode.QRCodeUtils;
import cn.drabevex.easyandroid.qrcode.ZxingCapture;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.util.ExpressLocalFileCacheUtils;
import cn.drabevex.kuaidi.util.ExpressUtils;

import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentResult;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ExpressDetailActivity extends EasyActivity implements ViewPager.OnPageChangeListener {

    protected TitleBar mTitleBar;
    protected ViewPager mEasyViewPager;
    protected EasyViewPagerFragmentAdapter<JsonObject> mPagerAdapter;
    /**
     * Last loaded list page; it stays 0 in single mode, and onPageSelected treats 0 as "no
     * paging".
     */
    private int page;
    /**
     * Filter values passed back unchanged to userExpressList when loading more pages.
     */
    private String type;
    private String code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String expressNo = ExpressUtils.blankSpaceReplace(BundleUtils.getExtra(getIntent(), "expressNo", ""));
        String shipperCode = ExpressUtils.blankSpaceReplace(BundleUtils.getExtra(getIntent(), "shipperCode", ""));
        String phone4Code = BundleUtils.getExtra(getIntent(), "phone4Code", "");
        String state = BundleUtils.getExtra(getIntent(), "state", "");

        String expressList = BundleUtils.getExtra(getIntent(), "express_list", "");
        String expressPage = BundleUtils.getExtra(getIntent(), "express_page", "");
        String expressType = BundleUtils.getExtra(getIntent(), "express_type", "");
        String expressIndex = BundleUtils.getExtra(getIntent(), "express_index", "");
        // Read from "shipper_code", a different key from "shipperCode"; it only feeds paging and
        // is not part of the required check below.
        String expressCode = BundleUtils.getExtra(getIntent(), "shipper_code", "");

        // A serialized Company only fills in shipperCode when the explicit extra is empty, so an
        // explicit code always wins.
        String company = BundleUtils.getExtra(getIntent(), "company", "");
        if (!TextUtils.isEmpty(company)) {
            Company companyExtra = GsonUtils.fromJson(company, Company.class);
            if (companyExtra != null && TextUtils.isEmpty(shipperCode)) {
                shipperCode = companyExtra.getShipperCode();
            }
        }

        // Both values are required even in list mode; finishing before setContentView means none
        // of the view setup below runs.
        if (TextUtils.isEmpty(expressNo) || TextUtils.isEmpty(shipperCode)) {
            finish();
            return;
        }

        setContentView(R.layout.express_detail_activity);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.express_detail_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_share) {
            @Override
            public void performAction(View view) {
                // Shares the page currently on screen; the adapter list and the pager index must
                // stay aligned for this lookup.
                JsonObject data = mPagerAdapter.getList().get(mEasyViewPager.getCurrentItem());
                if(data == null) {
                    return;
                }
                // Details come from the local cache rather than the page's JsonObject, so an
                // uncached item or one without a company shares nothing.
                Express express = ExpressLocalFileCacheUtils.expressInfo(activity, GsonUtils.get(data, "expressNo", ""), GsonUtils.get(data, "shipperCode", ""));
                if(express == null || express.getCompany() == null) {
                    return;
                }

                String expressNo = express.getExpressNo();
                String shipperCode = express.getShipperCode();
                String phone4Code = express.getPhone4Code();

                // A missing logged-in user gives an empty uid parameter instead of failing.
                String uid = UserBaseUtils.getCurUser(activity, false) == null ? "" : UserBaseUtils.getCurUser(activity, false).getUserId();
                String shareUrl = EasyHttp.url(activity, "https://share.example/express/detail")
                        .param("expressNo", express.getExpressNo())
                        .param("shipperCode", express.getShipperCode())
                        .param("phone4Code", express.getPhone4Code())
                        .param("uid", uid)
                        .toString();
                String shareTitle = ExpressUtils.getCompanyName(activity, express.getCompany()) + " " + express.getExpressNo() + "的快件\n";
                String shareContent = "";
                if (express.getTransports() != null && express.getTransports().size() > 0) {
                    // Only the first transport entry is used as text, with full-width brackets
                    // swapped for ASCII ones.
                    shareContent = express.getTransports().get(0).getContent().replace("【", "[").replace("】", "]");
                }

                int textHeight = DimenUtils.dp2px(activity, 52);
                int margin = DimenUtils.dp2px(activity, 8);
                Bitmap qrIcon = QRCodeUtils.getShareQRCodeBitmap(activity, "", shareUrl);
                // Scales the QR code to the screen width minus a margin on each side, with the
                // full screen height as the other bound.
                Bitmap qr = ImageUtils.getScaledBitmap(qrIcon, getResources().getDisplayMetrics().widthPixels - margin * 2, getResources().getDisplayMetrics().heightPixels);

                Bitmap pagerBitmap = ScreenShotUtils.viewShot(ViewFindUtils.findView(ExpressDetailActivity.this.view, R.id.express_detail_viewpager));
                // Height is the pager screenshot minus textHeight plus the QR height; e.g. a 1500
                // px shot, 156 px text (52dp at 3x) and a 600 px QR give 1944 px.
                Bitmap shareBitmap = Bitmap.createBitmap(pagerBitmap.getWidth(), pagerBitmap.getHeight() - textHeight + qrIcon.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shareBitmap);
                canvas.drawBitmap(pagerBitmap, 0, 0, null);
                Paint paint = new Paint();
                // A line this thick, centred half a QR height above the bottom, paints a
                // theme-coloured band behind the QR code.
                paint.setStrokeWidth(qrIcon.getHeight() + margin);
                paint.setColor(Color.parseColor(themeColor));
                canvas.drawLine(0, shareBitmap.getHeight() - qr.getHeight() / 2f, getResources().getDisplayMetrics().widthPixels, shareBitmap.getHeight() - qr.getHeight() / 2f, paint);
                // The QR code sits flush with the bottom edge, inset from the left by the margin.
                canvas.drawBitmap(qr, margin, shareBitmap.getHeight() - qr.getHeight(), null);

                // Built from the cached express values, not the pager item, and passed to
                // shareDisplayList along with the title, text, URL and composed image.
                String path = "pages/index/index?shipperCode=" + shipperCode + "&expressNo=" + expressNo + "&phone4Code=" + phone4Code;
                SocialUtils.shareDisplayList(activity, shareTitle, shareContent, shareUrl, shareBitmap, path, "YOUR_WXMINI_ORIGINAL_ID", null);
            }
        });

        mTitleBar.setThirdAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_scan) {
            @Override
            public void performAction(View view) {
                // On denial only a toast is shown; on grant the capture screen opens, and its scan
                // comes back through onActivityResult.
                EasyPermission.with(activity)
                        .permissions(Manifest.permission.CAMERA)
                        .askAlertShowOnce(true)
                        .askAlertContent(R.string.kuaidi_easypermission_camera_to_scan)
                        .neverAskAlertContent(R.string.kuaidi_easypermission_camera_to_scan)
                        .start(new EasyPermission.PermissionCallback() {
                            @Override
                            public void onPermissionGranted(int requestCode, String[] permissions) {
                                ZxingCapture.create(activity).captureActivity(ExpressCaptureActivity.class).start();
                            }

                            @Override
                            public void onPermissionDenied(int requestCode, String[] permissions) {
                                ToastUtils.show(activity, cn.drabevex.android.R.string.image_selector_permission_camera);
                            }
                        });
            }
        });

        mEasyViewPager = ViewFindUtils.findView(view, R.id.express_detail_viewpager);
        (mPagerAdapter = new EasyViewPagerFragmentAdapter<JsonObject>(getSupportFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                // Missing keys fall back to empty strings, and state falls back to 1, so items
                // from either mode build the same fragment arguments.
                JsonObject item = getRealItem(position);
                return new ExpressDetailFragment()
                        .put("expressNo", GsonUtils.get(item, "expressNo", ""))
                        .put("shipperCode", GsonUtils.get(item, "shipperCode", ""))
                        .put("phone4Code", GsonUtils.get(item, "phone4Code", ""))
                        .put("remark", GsonUtils.get(item, "remark", ""))
                        .put("remarkImage", GsonUtils.get(item, "remarkImage", ""))
                        .put("state", GsonUtils.get(item, "state", 1) + "");//具体数值避免不一样
            }
        }).setCheckRepeat(true);
        mEasyViewPager.setAdapter(mPagerAdapter);
        mEasyViewPager.addOnPageChangeListener(this);

        // List mode needs all three extras; if the list does not parse, the adapter stays empty
        // and page stays 0, so paging is off.
        if (!TextUtils.isEmpty(expressList) && !TextUtils.isEmpty(expressPage) && !TextUtils.isEmpty(expressType)) {
            ArrayList<JsonObject> list = GsonUtils.fromJsonArray(expressList, JsonObject.class);
            if (list != null) {
                page = Integer.parseInt(expressPage);
                type = expressType;
                code = expressCode;
                mPagerAdapter.setItems(list);
                mEasyViewPager.setCurrentItem(Integer.parseInt(expressIndex));
            }
        } else {
            // Single mode wraps the intent values in one item, defaulting state to "1" when none
            // was given.
            JsonObject currentItem = new JsonObject();
            currentItem.addProperty("expressNo", expressNo);
            currentItem.addProperty("shipperCode", shipperCode);
            currentItem.addProperty("phone4Code", phone4Code);
            currentItem.addProperty("state", TextUtils.isEmpty(state) ? "1" : state);
            mPagerAdapter.setItem(currentItem);
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset while the screen is visible; onPause stores the number of loaded pages in it.
        PreferencesUtils.set(activity, "need_refresh_express_count", 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferencesUtils.set(activity, "need_refresh_express_count", mPagerAdapter.getList().size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan with at least one detected number opens search with the raw scanned text, not the
        // extracted number.
        IntentResult result = ZxingCapture.parseActivityResult(10051, resultCode, data);
        if (result != null && !TextUtils.isEmpty(result.getContents())) {
            if (ExpressUtils.matcherExpressNoList(result.getContents()).size() > 0) {
                activity.startActivity(new Intent(activity, ExpressSearchActivity.class).putExtra("expressNo", result.getContents()));
            } else {
                ToastUtils.show(activity, R.string.express_home_picture_ocr_dialog_no_express);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //取到的数据不是空并且当前滑到了倒数第二个
        if (page > 0 && mPagerAdapter.getList().size() > 1 && position == mPagerAdapter.getList().size() - 2) {
            ExpressHttpClient.userExpressList(activity, type, code, EasyHttp.getPageSize(activity), page + 1, new Consumer<EasyListEvent<Express>>() {
                @Override
                public void accept(EasyListEvent<Express> event) throws Throwable {
                    // page advances only on a successful, non-empty response, so a failure leaves
                    // it unchanged and the next visit to that page retries the same page number.
                    if (event != null && event.code == 0 && event.list != null && event.list.size() > 0) {
                        page++;
                        List<JsonObject> list = new ArrayList<>();
                        for(Express express : event.list) {
                            // Uses the same JSON shape as list mode; remark fields are not set, so
                            // those fragments receive empty strings for them.
                            JsonObject item = new JsonObject();
                            item.addProperty("expressNo", express.getExpressNo());
                            item.addProperty("shipperCode", express.getShipperCode());
                            item.addProperty("phone4Code", express.getPhone4Code());
                            item.addProperty("state", express.getState() + "");//具体数值避免不一样
                            list.add(item);
                        }
                        // Appending grows the list, so the second-to-last trigger position moves
                        // forward with each loaded page.
                        mPagerAdapter.addItems(list);
                    }
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
