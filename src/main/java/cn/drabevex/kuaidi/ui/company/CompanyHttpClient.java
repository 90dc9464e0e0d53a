/*
 * Builds POST requests for the express company endpoints and runs company detection for a list of
 * express records. companyDetail, companyList, the single-number autoSelectInfoList and
 * autoSelectInfoListV2 each return an EasyHttpPost already set with endpoint path, parameters and
 * cache time, leaving execution to the caller. The list overload of autoSelectInfoList executes
 * the single-number request synchronously on an io thread for each record that has no company, and
 * delivers the records and any detected companies through RxJava callbacks.
 */
package cn.drabevex.kuaidi.ui.company;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.kuaidi.ui.express.Express;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class CompanyHttpClient {
    /**
     * The only request here with a non-zero cache time (3600*24); the others use 0. A null shipper
     * code is sent as the text "null" because of the + "" concatenation.
     */
    public static EasyHttpPost companyDetail(Context context, String shipperCode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("shipperCode", shipperCode + "");
        return EasyHttp.post(context).url("/api/express/expressCompanyDetailV2")
                .params(params)
                .cacheTime(3600 * 24);
    }

    /**
     * Each has* argument is sent as "1" when non-empty and as "" otherwise; for example, hasPhone
     * "yes" becomes "1". ordbyhot is always "1", and a null q is sent as "null".
     */
    public static EasyHttpPost companyList(Context context, String q, String hasPhone, String hasUrl, String hasKefuurl, int count, int page) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("q", q + "");
        params.put("hasPhone", TextUtils.isEmpty(hasPhone) ? "" : "1");
        params.put("hasUrl", TextUtils.isEmpty(hasUrl) ? "" : "1");
        params.put("hasKefuurl", TextUtils.isEmpty(hasKefuurl) ? "" : "1");
        params.put("ordbyhot", "1");
        params.put("count", count + "");
        params.put("page", page + "");
        return EasyHttp.post(context).url("/api/express/expressCompanyListV2")
                .params(params)
                .cacheTime(0);
    }

    /**
     * Lookups run on the io scheduler and results arrive on the main thread. The list's entries are
     * not changed here: a detected company comes in a second emission, a new Express with the same
     * number, for the caller to apply on the main thread.
     */
    public static void autoSelectInfoList(Context context, List<Express> list, Consumer<Express> onNext, Consumer<Throwable> onError, Action onComplete) {
        Observable<Express> observable = Observable.create(new ObservableOnSubscribe<Express>() {
            @Override
            public void subscribe(ObservableEmitter<Express> emitter) throws Throwable {
                // Emits each express, and a copy with the company once one has been detected for it
                for (int i = 0; i < list.size(); i++) {
                    Express express = list.get(i);
                    emitter.onNext(express);
                    // Only records without a company trigger a lookup; executeToEasyList blocks
                    // this io thread until the response arrives.
                    if (express.getCompany() == null) {
                        EasyListEvent<AutoSelectInfo> autoSelectInfoEvent = CompanyHttpClient.autoSelectInfoList(context, express.getExpressNo())
                                .executeToEasyList(AutoSelectInfo.class);
                        // Only the first candidate is used; a null event, a non-zero code or an
                        // empty list means no second emission for that record.
                        if (autoSelectInfoEvent != null && autoSelectInfoEvent.code == 0 && autoSelectInfoEvent.list.size() > 0) {
                            Express detected = new Express();
                            detected.setExpressNo(express.getExpressNo());
                            detected.setShipperCode(autoSelectInfoEvent.list.get(0).getShipperCode());
                            detected.setCompany(autoSelectInfoEvent.list.get(0));
                            // Waits 50 ms for VIP users and 100 ms otherwise before each detected
                            // emission, so successive lookups are spaced out.
                            Thread.sleep(UserBaseUtils.isVip(context) ? 50 : 100);
                            emitter.onNext(detected);
                        }
                    }
                }
                // Completion follows the last record. An exception thrown by a request ends the
                // loop and reaches onError through Observable.create.
                emitter.onComplete();
            }
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onComplete);
    }

    /**
     * Unlike the other builders, expressNo is put into the parameters as given, without + ""
     * concatenation.
     */
    public static EasyHttpPost autoSelectInfoList(Context context, String expressNo) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("expressNo", expressNo);
        return EasyHttp.post(context).url("/api/express/expressAutoSelectInfo")
                .params(params)
                .cacheTime(0);
    }

    /**
     * Sends the number as "keyword" together with count and page, for paged results from the V2
     * endpoint.
     */
    public static EasyHttpPost autoSelectInfoListV2(Context context, String expressNo, int count, int page) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("keyword", expressNo);
        params.put("count", count + "");
        params.put("page", page + "");
        return EasyHttp.post(context).url("/api/express/expressAutoSelectInfoV2")
                .params(params)
                .cacheTime(0);
    }
}
