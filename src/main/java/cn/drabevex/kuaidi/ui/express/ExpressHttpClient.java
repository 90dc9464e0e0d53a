/*
 * Wraps the app's waybill requests. Three builders hand back an unsent EasyHttpPost for the caller
 * to run; most other methods run a blocking request on the io scheduler and report through a
 * callback on the main thread, with any thrown error turned into code -1 and its message. When no
 * user is signed in, several methods work on ExpressLocalFileCacheUtils instead and answer at once
 * on the calling thread. Batch methods send their list in chunks of 200 and add up the server's
 * successQty into the counts they report. Shared inputs are the preferences kuaidi_query_tracking
 * and setting_home_sort_rules, the VIP config and the local file cache.
 */
package cn.drabevex.kuaidi.ui.express;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.easyjni.EasyJinUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.util.ExpressLocalFileCacheUtils;
import cn.drabevex.kuaidi.util.ExpressUtils;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Holds no fields and every method is static, so calls share state only through the preferences,
 * the user helpers and the local file cache they read and write; nothing is remembered between two
 * calls inside this class.
 */
public class ExpressHttpClient {

    /**
     * Builds the tracking query for one waybill without sending it; expressQueryPlus and
     * expressUnreceivedListCheck run it through executeToEasyObject. The "" + prefixes turn a null
     * phone4Code or shipperCode into the text null rather than leaving the entry out, and the
     * waybill number passes through ExpressUtils.blankSpaceReplace before it is put in.
     */
    public static EasyHttpPost expressQuery(Context context, String kuaidiPlusChannel, String phone4Code, String expressNo, String shipperCode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // kuaiditracking is 0 only when the channel is exactly the text 0; any other value, null
        // included, is sent as 1. For example, a stored channel of 2 and a missing one both end up
        // as 1.
        params.put("kuaiditracking", (TextUtils.equals(kuaidiPlusChannel, "0") ? "0" : "1"));
        params.put("phone4Code", "" + phone4Code);
        params.put("expressNo", "" + ExpressUtils.blankSpaceReplace(expressNo));
        params.put("shipperCode", "" + shipperCode);
        return EasyHttp.post(context).url("/api/express/expressQuery").params(params).cacheTime(0);
    }

    /**
     * Builds the order-info request from the same two keys as expressQuery, without the tracking
     * channel or the phone digits, and returns it unsent for the caller to run.
     */
    public static EasyHttpPost expressOrderInfo(Context context, String expressNo, String shipperCode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("expressNo", "" + ExpressUtils.blankSpaceReplace(expressNo));
        params.put("shipperCode", "" + shipperCode);
        return EasyHttp.post(context).url("/api/express/expressOrderInfo").params(params).cacheTime(0);
    }

    /**
     * 单个快递查询：先返回本地缓存结果，再返回网络查询结果
     *
     * @param context
     * @param phone4Code
     * @param expressNo
     * @param shipperCode
     * @param consumer
     */
    public static void expressQueryPlus(Context context, String phone4Code, String expressNo, String shipperCode, Consumer<EasyObjectEvent<Express>> consumer) {
        // Without a callback there is nobody to receive results, so neither the cache read nor the
        // network query is started.
        if (consumer == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<EasyObjectEvent<Express>>() {
            @Override
            public void subscribe(ObservableEmitter<EasyObjectEvent<Express>> emitter) throws Throwable {
                // The consumer can be called twice for one call: first with the cached copy
                // wrapped as a code 0 event, then with whatever the network returns.
                EasyObjectEvent<Express> expressEasyObjectEvent = null;
                Express express = ExpressLocalFileCacheUtils.expressInfo(context, expressNo, shipperCode);
                // A cached entry is passed on only when it exists and its state is above 0;
                // otherwise the first event the consumer sees is the network answer.
                if (express != null && express.getState() > 0) {
                    expressEasyObjectEvent = new EasyObjectEvent<>(0, "", express, null);
                    emitter.onNext(expressEasyObjectEvent);
                }
                // The channel is read from preferences on every call, with 0 as default, so a
                // changed setting applies to the next query.
                String kuaidiPlusChannel = PreferencesUtils.get(context, "kuaidi_query_tracking", "0");
                // executeToEasyObject blocks this io thread until the answer is parsed. A null
                // result is not emitted, so the consumer then sees only the cached event, if there
                // was one, and the stream completes.
                expressEasyObjectEvent = ExpressHttpClient.expressQuery(context, kuaidiPlusChannel, phone4Code, expressNo, shipperCode).executeToEasyObject(Express.class);
                if (expressEasyObjectEvent != null) {
                    emitter.onNext(expressEasyObjectEvent);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).doOnNext(new Consumer<EasyObjectEvent<Express>>() {
            @Override
            public void accept(EasyObjectEvent<Express> expressEasyObjectEvent) throws Throwable {
                // This runs upstream of observeOn, so cache writes happen on the io thread, not
                // the main thread. Every event with code 0 and data is stored, including the
                // cached one emitted first, so the local entry is written back with its own
                // contents before the network copy is added too.
                if (expressEasyObjectEvent.code == 0 && expressEasyObjectEvent.data != null) {
                    ExpressLocalFileCacheUtils.expressAdd(context, expressEasyObjectEvent.data);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyObjectEvent<Express>>() {
            @Override
            public void accept(EasyObjectEvent<Express> expressEasyObjectEvent) throws Throwable {
                // Runs on the main thread because of observeOn, once for each event that got past
                // the cache step.
                consumer.accept(expressEasyObjectEvent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // If the error message contains the text returned by getKuaidiPlusDomin, a fixed
                // failure text replaces it; a null or empty message is passed on unchanged. The
                // consumer always gets code -1 with null data here, so a cached event already
                // delivered can be followed by this failure.
                LogUtils.e(throwable, throwable.getMessage());
                consumer.accept(new EasyObjectEvent<>(-1, (!TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains(getKuaidiPlusDomin())) ? "查询失败！" : throwable.getMessage(), null, null));
            }
        });
    }

    /**
     * 用户未签收快递列表中查询
     *
     * @param context
     * @param type
     * @param shipperCode
     * @param onNext
     * @param onError
     * @param onCompleted
     */
    public static void expressUnreceivedListCheck(Context context, String type, String shipperCode, Consumer<Long> onNext, Consumer<Throwable> onError, Action onCompleted) {
        // Both early returns end silently: neither onError nor onCompleted is called, so a caller
        // waiting for completion gets no signal when onNext is missing or no user is signed in.
        if (onNext == null) {
            return;
        }
        if (UserBaseUtils.getCurUser(context, false) == null) {
            return;
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("type", "" + type);
        map.put("shipperCode", "" + shipperCode);
        // sortRules is read from the same preference as the list methods, as an int with 0 as
        // default, and sent as its decimal text.
        map.put("sortRules", String.valueOf(PreferencesUtils.get(context, "setting_home_sort_rules", 0)));

        EasyHttp.post(context).url("/api/express/userExpressUnreceivedShotList").params(map).cacheTime(0)
                .observeToEasyList(Express.class)
                .doOnNext(new Consumer<EasyListEvent<Express>>() {
                    @Override
                    public void accept(EasyListEvent<Express> easyListEvent) throws Throwable {
                        // onNext receives 0 as soon as the list answer arrives, before any waybill
                        // is queried; every later value is a running count of waybills queried so
                        // far.
                        onNext.accept(0L);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<EasyListEvent<Express>, ObservableSource<Express>>() {
                    @Override
                    public ObservableSource<Express> apply(EasyListEvent<Express> expressEasyListEvent) throws Throwable {
                        // Each waybill in the answer becomes its own item. An empty list completes
                        // at once with only the initial 0 delivered, and a null list makes
                        // fromIterable throw, which reaches onError.
                        return Observable.fromIterable(expressEasyListEvent.list);
                    }
                })
                // 按间隔逐个查询，VIP间隔更短
                .zipWith(Observable.interval((UserBaseUtils.isVip(context) ? 100 : 300), TimeUnit.MILLISECONDS), new BiFunction<Express, Long, Long>() {
                    @Override
                    public Long apply(Express express, Long aLong) throws Throwable {
                        // zipWith pairs each waybill with one tick of the interval, so the queries
                        // are paced: 100 ms between ticks for VIP users, 300 ms otherwise, with
                        // isVip read once when the chain is built. Ticks count from 0, so aLong +
                        // 1 is the number of waybills queried: three waybills give onNext 0, then
                        // 1, 2 and 3. The stream completes after the last waybill, because zip
                        // ends once the finite side runs out.
                        String expressNo = express.getExpressNo();
                        String shipperCode = express.getShipperCode();
                        String phone4Code = express.getPhone4Code();
                        String kuaidiPlusChannel = PreferencesUtils.get(context, "kuaidi_query_tracking", "0");
                        // Nothing from this answer is kept; only the count moves on, and unlike
                        // expressQueryPlus no cache write happens here.
                        ExpressHttpClient.expressQuery(context, kuaidiPlusChannel, phone4Code, expressNo, shipperCode).executeToEasyObject(Express.class);
                        return aLong + 1L;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onCompleted);
    }

    /**
     * 用户快递批量上传，上传后清空本地缓存
     *
     * @param context
     * @param expressList
     * @param onNext
     */
    public static void userExpressUpload(Context context, List<Express> expressList, Consumer<EasyBaseEvent> onNext) {
        if (onNext == null) {
            return;
        }
        // Signed out, nothing is uploaded and every waybill is reported as failed under code 0,
        // synchronously on the caller's thread. A null list makes size() throw, which the empty
        // catch swallows, so onNext is then never called.
        if (UserBaseUtils.getCurUser(context, false) == null) {
            try {
                JsonObject extra = new JsonObject();
                extra.addProperty("successQty", 0);
                extra.addProperty("failQty", expressList.size());
                onNext.accept(new EasyBaseEvent<JsonObject>(0, "", extra));
            } catch (Throwable e) {
            }
            return;
        }
        Observable.just(expressList)
                .map(new Function<List<Express>, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(List<Express> expressList) throws Throwable {
                        // Lists.partition cuts the list into consecutive views of at most 200,
                        // each sent as one request: 450 waybills give chunks of 200, 200 and 50.
                        // An empty list gives no chunks, so nothing is sent, allSent stays true,
                        // the cache is cleared and 0 and 0 are reported.
                        List<List<Express>> subList = Lists.partition(expressList, 200);
                        DateTimeFormatter formatterMin = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
                        // Taken once before the loop, so every chunk of one upload carries the
                        // same batchTask value: fourteen digits from year down to second, in the
                        // device's local time.
                        String batchTask = LocalDateTime.now().format(formatterMin);
                        int successQty = 0;
                        // failQty starts at the full count and shrinks by each confirmed chunk's
                        // successQty, so a refused chunk's waybills, and any the server did not
                        // count, stay in it. With 450 waybills, chunks confirming 200 and 190 and
                        // a refused third chunk give successQty 390 and failQty 60.
                        int failQty = expressList.size();
                        // The server's message of the last confirmed chunk is handed on.
                        String message = "";
                        boolean allSent = true;
                        for (List<Express> expresses : subList) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            List<Map<String, String>> expressArrayList = new ArrayList<>();
                            for (int i = 0; expresses != null && i < expresses.size(); i++) {
                                Map<String, String> paramExpress = new HashMap<>();
                                paramExpress.put("expressNo", expresses.get(i).getExpressNo());
                                paramExpress.put("shipperCode", expresses.get(i).getShipperCode());
                                // Null or empty remark and image values are sent as empty strings,
                                // so those two keys never hold null.
                                paramExpress.put("remark", TextUtils.isEmpty(expresses.get(i).getRemark()) ? "" : expresses.get(i).getRemark());
                                paramExpress.put("remarkImage", TextUtils.isEmpty(expresses.get(i).getRemarkImage()) ? "" : expresses.get(i).getRemarkImage());
                                expressArrayList.add(paramExpress);
                            }
                            map.put("batchTask", batchTask); // 导入任务时间标识，yyyyMMddHHmmss格式
                            // The whole chunk goes as one JSON array string under expressList,
                            // produced by GsonUtils.toJson from the list of maps, next to the
                            // shared batchTask.
                            map.put("expressList", GsonUtils.toJson(expressArrayList));

                            // Sent with encrypt(false) and run synchronously on this io thread, so
                            // chunks go one after another and the next starts only after the
                            // previous answer. A thrown error abandons the remaining chunks and
                            // goes to the error handler, and the cache is then left as it was.
                            EasyBaseEvent<JsonObject> result = EasyHttp.post(context).url("/api/express/userExpressUpload").params(map).encrypt(false).cacheTime(0).executeToEasyBase();
                            if (result.code == 0) {
                                // successQty is read from the answer's extra with 0 given as the
                                // default, and the same number is taken off failQty, keeping
                                // successQty plus failQty equal to the list size.
                                successQty += GsonUtils.get(result.extra, "successQty", 0);
                                failQty -= GsonUtils.get(result.extra, "successQty", 0);
                                // If no chunk is confirmed, message stays empty in the final
                                // event.
                                message = result.message;
                            } else {
                                allSent = false;
                            }
                        }
                        // The local cache is cleared only when every chunk has been answered with
                        // code 0, so waybills of a refused chunk stay on the device.
                        if (allSent) {
                            ExpressLocalFileCacheUtils.expressClear(context);
                        }
                        JsonObject extra = new JsonObject();
                        extra.addProperty("successQty", successQty);
                        extra.addProperty("failQty", failQty);
                        // Once the loop finishes the event always has code 0, even if every chunk
                        // was refused; the outcome is carried only by successQty and failQty in
                        // extra.
                        return new EasyBaseEvent<JsonObject>(0, message, extra);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        onNext.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        // A thrown error gives code -1 with no extra, so this event carries no
                        // counts at all.
                        onNext.accept(new EasyBaseEvent<>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 用户收藏快递备注内容
     *
     * @param context
     * @param express
     * @param remark
     * @param remarkImage
     */
    public static void userExpressRemark(Context context, Express express, String remark, String remarkImage, Consumer<EasyBaseEvent> consumer) {
        if (consumer == null) {
            return;
        }
        // Signed out, the consumer gets code -1 with an empty message straight away; the Express
        // object is not touched and no request is made.
        if (UserBaseUtils.getCurUser(context) == null) {
            try {
                consumer.accept(new EasyBaseEvent<>(-1, ""));
            } catch (Throwable e) {
            }
            return;
        }

        Observable.just(express)
                .map(new Function<Express, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(Express express) throws Throwable {
                        // The passed object is changed before the request is sent, so the caller's
                        // copy shows the new remark and image even when the server refuses them or
                        // the call throws.
                        express.setRemark(remark);
                        express.setRemarkImage(remarkImage);

                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("expressNo", express.getExpressNo());
                        map.put("shipperCode", express.getShipperCode());
                        map.put("remark", express.getRemark());
                        map.put("remarkImage", express.getRemarkImage());

                        // The request runs synchronously inside map on the io thread, and its
                        // event is what reaches the main thread below.
                        return EasyHttp.post(context).url("/api/express/userExpressRemark").params(map).cacheTime(0).executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            // The confirmation toast is shown only for code 0; any other code
                            // reaches the consumer without a toast from this method.
                            ToastUtils.show(context, R.string.express_detail_tips_remarked);
                        }
                        consumer.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        // A thrown error gives code -1 with the exception's message, and the
                        // object keeps the remark set above.
                        consumer.accept(new EasyBaseEvent<>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 用户收藏快递批量备注内容
     *
     * @param context
     * @param expressList
     * @param remark
     * @param remarkImage
     * @param consumer
     */
    public static void userExpressBatchRemark(EasyActivity context, List<Express> expressList, String remark, String remarkImage, Consumer<EasyBaseEvent> consumer) {
        if (consumer == null) {
            return;
        }
        // Signed out, the answer is code -1 with an empty message, given at once on the caller's
        // thread.
        if (UserBaseUtils.getCurUser(context) == null) {
            try {
                consumer.accept(new EasyBaseEvent<>(-1, ""));
            } catch (Throwable e) {
            }
            return;
        }

        Observable.just(expressList)
                .map(new Function<List<Express>, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(List<Express> expressList) throws Throwable {
                        // Every chunk of up to 200 waybills is sent under the key data, with the
                        // same remark and image on each entry. Unlike the single version, the
                        // Express objects in the list are not modified.
                        List<List<Express>> subList = Lists.partition(expressList, 200);
                        int successQty = 0;
                        int failQty = expressList.size();
                        for (List<Express> expresses : subList) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            List<Map<String, String>> expressArrayList = new ArrayList<>();
                            for (Express express : expresses) {
                                Map<String, String> paramExpress = new HashMap<>();
                                paramExpress.put("expressNo", express.getExpressNo());
                                paramExpress.put("shipperCode", express.getShipperCode());
                                // remark and remarkImage are put in as given, with no empty-string
                                // substitution as in the upload, so a null value stays null in the
                                // map.
                                paramExpress.put("remark", remark);
                                paramExpress.put("remarkImage", remarkImage);
                                expressArrayList.add(paramExpress);
                            }
                            map.put("data", GsonUtils.toJson(expressArrayList));
                            EasyBaseEvent<JsonObject> result = EasyHttp.post(context).url("/api/express/userExpressBatchRemark").params(map).encrypt(false).cacheTime(0).executeToEasyBase();
                            // A refused chunk adds nothing and leaves its waybills in failQty; the
                            // loop goes on with the next chunk instead of stopping.
                            if (result.code == 0) {
                                successQty += GsonUtils.get(result.extra, "successQty", 0);
                                failQty -= GsonUtils.get(result.extra, "successQty", 0);
                            }
                        }
                        JsonObject extra = new JsonObject();
                        extra.addProperty("successQty", successQty);
                        extra.addProperty("failQty", failQty);
                        // The code is 0 whatever the chunks returned, so the toast below is shown
                        // even when no waybill was remarked; only a thrown error avoids it.
                        return new EasyBaseEvent<JsonObject>(0, "", extra);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            ToastUtils.show(context, R.string.express_detail_tips_remarked);
                        }
                        consumer.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        consumer.accept(new EasyBaseEvent<>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 快递标记修改
     *
     * @param context
     * @param express
     * @param remarkState
     */
    public static void userExpressRemarkState(Context context, Express express, String remarkState, Consumer<EasyBaseEvent> consumer) {
        if (consumer == null) {
            return;
        }
        if (UserBaseUtils.getCurUser(context) == null) {
            try {
                // Signed out, the consumer gets code -1 with the tips_login_first string from the
                // user library's resources as its message, unlike the empty message of the remark
                // methods.
                consumer.accept(new EasyBaseEvent<>(-1, context.getString(cn.drabevex.android.R.string.tips_login_first)));
            } catch (Throwable e) {
            }
            return;
        }

        Observable.just(express)
                .map(new Function<Express, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(Express express) throws Throwable {
                        // Only the waybill keys and the state are sent; the local Express object
                        // is left unchanged, unlike in userExpressRemark and userExpressTopping.
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("expressNo", express.getExpressNo());
                        map.put("shipperCode", express.getShipperCode());
                        // A null or empty remarkState becomes an empty string, so the key is
                        // always present with a non-null value.
                        map.put("remarkState", TextUtils.isEmpty(remarkState) ? "" : remarkState);

                        return EasyHttp.post(context).url("/api/express/userExpressRemarkState").params(map).cacheTime(0).executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            // The state toast depends only on code 0; the consumer is called
                            // afterwards in both cases.
                            ToastUtils.show(context, R.string.express_detail_tips_remark_state_success);
                        }
                        consumer.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        consumer.accept(new EasyBaseEvent<>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 快递标记批量修改
     *
     * @param context
     * @param expressList
     * @param remarkState
     * @param consumer
     */
    public static void userExpressBatchRemarkState(Context context, List<Express> expressList, String remarkState, Consumer<EasyBaseEvent> consumer) {
        if (consumer == null) {
            return;
        }
        if (UserBaseUtils.getCurUser(context) == null) {
            try {
                // Signed out, the sign-in message is returned as code -1 at once, and no chunk is
                // sent.
                consumer.accept(new EasyBaseEvent<>(-1, context.getString(cn.drabevex.android.R.string.tips_login_first)));
            } catch (Throwable e) {
            }
            return;
        }

        Observable.just(expressList)
                .map(new Function<List<Express>, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(List<Express> expressList) throws Throwable {
                        // Same chunked loop as the other batch methods, except that this request
                        // is sent without encrypt(false). Each entry carries the one remarkState
                        // given, and the list's objects are not changed.
                        List<List<Express>> subList = Lists.partition(expressList, 200);
                        int successQty = 0;
                        int failQty = expressList.size();
                        for (List<Express> expresses : subList) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            List<Map<String, String>> expressArrayList = new ArrayList<>();
                            for (Express express : expresses) {
                                Map<String, String> paramExpress = new HashMap<>();
                                paramExpress.put("expressNo", express.getExpressNo());
                                paramExpress.put("shipperCode", express.getShipperCode());
                                paramExpress.put("remarkState", TextUtils.isEmpty(remarkState) ? "" : remarkState);
                                expressArrayList.add(paramExpress);
                            }
                            map.put("data", GsonUtils.toJson(expressArrayList));

                            EasyBaseEvent<JsonObject> result = EasyHttp.post(context).url("/api/express/userExpressBatchRemarkState").params(map).cacheTime(0).executeToEasyBase();
                            // Only confirmed chunks move counts from failQty to successQty; a
                            // chunk with another code is skipped without a retry.
                            if (result.code == 0) {
                                successQty += GsonUtils.get(result.extra, "successQty", 0);
                                failQty -= GsonUtils.get(result.extra, "successQty", 0);
                            }
                        }
                        JsonObject extra = new JsonObject();
                        extra.addProperty("successQty", successQty);
                        extra.addProperty("failQty", failQty);
                        // As in the other batch calls, a fully refused batch still reports code 0,
                        // so the toast below is shown whenever no exception was thrown.
                        return new EasyBaseEvent<JsonObject>(0, "", extra);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            ToastUtils.show(context, R.string.express_detail_tips_remark_state_success);
                        }
                        consumer.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        consumer.accept(new EasyBaseEvent<>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 超过多少天设置逾期
     *
     * @param context
     * @param timeoutDay
     * @param consumer
     */
    public static void userExpressRemarkTimeout(Context context, int timeoutDay, Consumer<EasyBaseEvent> consumer) {
        if (consumer == null) {
            return;
        }
        if (UserBaseUtils.getCurUser(context) == null) {
            try {
                // Signed out, this answers with code -1 and the sign-in message before any request
                // is built.
                consumer.accept(new EasyBaseEvent<>(-1, context.getString(cn.drabevex.android.R.string.tips_login_first)));
            } catch (Throwable e) {
            }
            return;
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        // timeoutDay is sent as its decimal text with no range check here, so 0 or a negative
        // number goes out as it is.
        map.put("timeoutDay", String.valueOf(timeoutDay));

        // Of the two observeOn calls the last one decides the thread, so the consumer runs on the
        // main thread. No toast is shown here, unlike the single-waybill updates, and the server's
        // event is passed on as it comes.
        EasyHttp.post(context).url("/api/express/userExpressRemarkTimeout").params(map).cacheTime(0).observeToEasyBase().observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyBaseEvent>() {
            @Override
            public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                consumer.accept(easyBaseEvent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                // A thrown error becomes code -1 with its message, matching the other methods so
                // callers can treat every answer the same way.
                consumer.accept(new EasyBaseEvent<>(-1, throwable.getMessage()));
            }
        });
    }

    /**
     * 快递置顶
     *
     * @param context
     * @param express
     * @param topping
     * @param consumer
     */
    public static void userExpressTopping(Context context, Express express, int topping, Consumer<EasyBaseEvent> consumer) {
        if (consumer == null) {
            return;
        }
        if (UserBaseUtils.getCurUser(context) == null) {
            try {
                // Signed out, the sign-in message comes back as code -1 and the object's topping
                // is left alone.
                consumer.accept(new EasyBaseEvent<>(-1, context.getString(cn.drabevex.android.R.string.tips_login_first)));
            } catch (Throwable e) {
            }
            return;
        }

        Observable.just(express)
                .map(new Function<Express, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(Express express) throws Throwable {
                        // topping is written into the passed object first and then read back for
                        // the request, so the value sent and the caller's object agree, even if
                        // the request later fails.
                        express.setTopping(topping);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("expressNo", express.getExpressNo());
                        map.put("shipperCode", express.getShipperCode());
                        map.put("topping", String.valueOf(express.getTopping()));

                        return EasyHttp.post(context).url("/api/express/userExpressTopping").params(map).cacheTime(0).executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        if (easyBaseEvent.code == 0) {
                            // Any value other than 1, such as 0, shows the text for removing the
                            // topping.
                            ToastUtils.show(context, topping == 1 ? R.string.express_detail_tips_topped : R.string.express_detail_tips_topped_off);
                        }
                        consumer.accept(easyBaseEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        consumer.accept(new EasyBaseEvent<>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 快递置顶批量操作
     *
     * @param context
     * @param expressList
     * @param topping
     * @param consumer
     */
    public static void userExpressBatchTopping(Context context, List<Express> expressList, int topping, Consumer<EasyBaseEvent> consumer) {
        if (consumer == null) {
            return;
        }
        if (UserBaseUtils.getCurUser(context) == null) {
            try {
                // Signed out, no chunk is sent and the sign-in message is returned as code -1.
                consumer.accept(new EasyBaseEvent<>(-1, context.getString(cn.drabevex.android.R.string.tips_login_first)));
            } catch (Throwable e) {
            }
            return;
        }

        Observable.just(expressList)
                .map(new Function<List<Express>, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(List<Express> expressList) throws Throwable {
                        // Each entry in a chunk gets the same topping as text; unlike the single
                        // call, the Express objects in the list keep their old value. Sent without
                        // encrypt(false), like the batch state and batch delete requests.
                        List<List<Express>> subList = Lists.partition(expressList, 200);
                        int successQty = 0;
                        int failQty = expressList.size();
                        for (List<Express> expresses : subList) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            List<Map<String, String>> expressArrayList = new ArrayList<>();
                            for (Express express : expresses) {
                                Map<String, String> paramExpress = new HashMap<>();
                                paramExpress.put("expressNo", express.getExpressNo());
                                paramExpress.put("shipperCode", express.getShipperCode());
                                paramExpress.put("topping", String.valueOf(topping));
                                expressArrayList.add(paramExpress);
                            }
                            map.put("data", GsonUtils.toJson(expressArrayList));

                            EasyBaseEvent<JsonObject> result = EasyHttp.post(context).url("/api/express/userExpressBatchTopping").params(map).cacheTime(0).executeToEasyBase();
                            if (result.code == 0) {
                                successQty += GsonUtils.get(result.extra, "successQty", 0);
                                failQty -= GsonUtils.get(result.extra, "successQty", 0);
                            }
                        }
                        JsonObject extra = new JsonObject();
                        extra.addProperty("successQty", successQty);
                        extra.addProperty("failQty", failQty);
                        // Code 0 comes back whatever the chunks returned, and the counts in extra
                        // show how many the server confirmed.
                        return new EasyBaseEvent<JsonObject>(0, "", extra);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        if (easyBaseEvent.code == 0) {
                            // The toast text follows the requested topping, not the counts: 1
                            // shows the topped text, anything else the text for turning it off.
                            ToastUtils.show(context, topping == 1 ? R.string.express_detail_tips_topped : R.string.express_detail_tips_topped_off);
                        }
                        consumer.accept(easyBaseEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        consumer.accept(new EasyBaseEvent<>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 用户收藏快递归档，未登录时删除本地缓存
     *
     * @param context
     * @param express
     * @param onNext
     */
    public static void userExpressArchive(Context context, Express express, Consumer<EasyBaseEvent> onNext) {
        if (onNext == null) {
            return;
        }
        // Signed out, the waybill is deleted from the local file cache instead of archived, and
        // code 0 is reported at once on the caller's thread without the archive toast. If the
        // delete throws, the empty catch swallows it and onNext is never called.
        if (UserBaseUtils.getCurUser(context, false) == null) {
            try {
                ExpressLocalFileCacheUtils.expressDel(context, express);
                onNext.accept(new EasyBaseEvent<JsonObject>(0, ""));
            } catch (Throwable e) {
            }
            return;
        }
        Observable.just(express)
                .map(new Function<Express, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(Express express) throws Throwable {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("expressNo", express.getExpressNo());
                        map.put("shipperCode", express.getShipperCode());
                        // Only the number and shipper code identify the waybill; nothing local is
                        // changed on success, so any list on screen is updated by the caller.
                        return EasyHttp.post(context).url("/api/express/userExpressArchive").params(map).cacheTime(0).executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            // The archive toast is shown only for code 0; the event reaches onNext
                            // in every case.
                            ToastUtils.show(context, R.string.express_detail_tips_archived);
                        }
                        onNext.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onNext.accept(new EasyBaseEvent<JsonObject>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 用户收藏快递批量归档
     *
     * @param context
     * @param expressList
     * @param onNext
     */
    public static void userExpressBatchArchive(Context context, List<Express> expressList, Consumer<EasyBaseEvent> onNext) {
        if (onNext == null) {
            return;
        }
        if (UserBaseUtils.getCurUser(context, false) == null) {
            try {
                // Signed out, the whole list is removed from the local cache and reported as fully
                // successful: successQty is the list size and failQty 0, whatever the cache held.
                ExpressLocalFileCacheUtils.expressBatchDel(context, expressList);
                JsonObject extra = new JsonObject();
                extra.addProperty("successQty", expressList.size());
                extra.addProperty("failQty", 0);
                onNext.accept(new EasyBaseEvent<>(0, "", extra));
            } catch (Throwable e) {
            }
            return;
        }
        Observable.just(expressList)
                .map(new Function<List<Express>, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(List<Express> expressList) throws Throwable {
                        // Chunks of up to 200 waybills are sent under data with just the number
                        // and shipper code each, using encrypt(false).
                        List<List<Express>> subList = Lists.partition(expressList, 200);
                        int successQty = 0;
                        int failQty = expressList.size();
                        for (List<Express> expresses : subList) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            List<Map<String, String>> expressArrayList = new ArrayList<>();
                            for (Express express : expresses) {
                                Map<String, String> paramExpress = new HashMap<>();
                                paramExpress.put("expressNo", express.getExpressNo());
                                paramExpress.put("shipperCode", express.getShipperCode());
                                expressArrayList.add(paramExpress);
                            }
                            map.put("data", GsonUtils.toJson(expressArrayList));

                            // Runs chunk after chunk on the io thread; a throw in any chunk drops
                            // the counts gathered so far and ends in the error handler with code
                            // -1.
                            EasyBaseEvent<JsonObject> result = EasyHttp.post(context).url("/api/express/userExpressBatchArchive").params(map).encrypt(false).cacheTime(0).executeToEasyBase();
                            if (result.code == 0) {
                                successQty += GsonUtils.get(result.extra, "successQty", 0);
                                failQty -= GsonUtils.get(result.extra, "successQty", 0);
                            }
                        }
                        JsonObject extra = new JsonObject();
                        extra.addProperty("successQty", successQty);
                        extra.addProperty("failQty", failQty);
                        // The result has code 0 and an empty message, so the archive toast below
                        // depends only on no exception being thrown.
                        return new EasyBaseEvent<JsonObject>(0, "", extra);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            ToastUtils.show(context, R.string.express_detail_tips_archived);
                        }
                        onNext.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onNext.accept(new EasyBaseEvent<JsonObject>(-1, throwable.getMessage()));
                    }
                });
    }


    /**
     * 用户收藏快递移除
     *
     * @param context
     * @param express
     * @param onNext
     */
    public static void userExpressRemove(Context context, Express express, Consumer<EasyBaseEvent> onNext) {
        if (onNext == null) {
            return;
        }
        // Signed out, the same local delete as in userExpressArchive runs, and code 0 is reported
        // without a toast.
        if (UserBaseUtils.getCurUser(context, false) == null) {
            try {
                ExpressLocalFileCacheUtils.expressDel(context, express);
                onNext.accept(new EasyBaseEvent<JsonObject>(0, ""));
            } catch (Throwable e) {
            }
            return;
        }
        Observable.just(express)
                .map(new Function<Express, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(Express express) throws Throwable {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("expressNo", express.getExpressNo());
                        map.put("shipperCode", express.getShipperCode());
                        // The request carries only the waybill number and shipper code, run
                        // synchronously on the io thread.
                        return EasyHttp.post(context).url("/api/express/userExpressRemove").params(map).cacheTime(0).executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            // The removal toast is tied to code 0 alone; other codes reach onNext
                            // silently.
                            ToastUtils.show(context, R.string.express_detail_tips_removed);
                        }
                        onNext.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onNext.accept(new EasyBaseEvent<JsonObject>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 用户收藏快递批量移除
     *
     * @param context
     * @param expressList
     * @param onNext
     */
    public static void userExpressBatchRemove(Context context, List<Express> expressList, Consumer<EasyBaseEvent> onNext) {
        if (onNext == null) {
            return;
        }
        if (UserBaseUtils.getCurUser(context, false) == null) {
            try {
                // Signed out, every waybill in the list is deleted locally and all of them are
                // counted as removed, with failQty 0.
                ExpressLocalFileCacheUtils.expressBatchDel(context, expressList);
                JsonObject extra = new JsonObject();
                extra.addProperty("successQty", expressList.size());
                extra.addProperty("failQty", 0);
                onNext.accept(new EasyBaseEvent<>(0, "", extra));
            } catch (Throwable e) {
            }
            return;
        }
        Observable.just(expressList)
                .map(new Function<List<Express>, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(List<Express> expressList) throws Throwable {
                        // Each chunk of up to 200 is sent with encrypt(false) under data, and
                        // failQty starts at the full list size.
                        List<List<Express>> subList = Lists.partition(expressList, 200);
                        int successQty = 0;
                        int failQty = expressList.size();
                        for (List<Express> expresses : subList) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            List<Map<String, String>> expressArrayList = new ArrayList<>();
                            for (Express express : expresses) {
                                Map<String, String> paramExpress = new HashMap<>();
                                paramExpress.put("expressNo", express.getExpressNo());
                                paramExpress.put("shipperCode", express.getShipperCode());
                                expressArrayList.add(paramExpress);
                            }
                            map.put("data", GsonUtils.toJson(expressArrayList));

                            // Chunks are sent one by one, and each confirmed chunk's successQty is
                            // moved out of failQty.
                            EasyBaseEvent<JsonObject> result = EasyHttp.post(context).url("/api/express/userExpressBatchRemove").params(map).encrypt(false).cacheTime(0).executeToEasyBase();
                            if (result.code == 0) {
                                successQty += GsonUtils.get(result.extra, "successQty", 0);
                                failQty -= GsonUtils.get(result.extra, "successQty", 0);
                            }
                        }
                        JsonObject extra = new JsonObject();
                        extra.addProperty("successQty", successQty);
                        extra.addProperty("failQty", failQty);
                        // Code 0 is returned even if the server refused every chunk; the counts in
                        // extra tell the two apart.
                        return new EasyBaseEvent<JsonObject>(0, "", extra);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            ToastUtils.show(context, R.string.express_detail_tips_removed);
                        }
                        onNext.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onNext.accept(new EasyBaseEvent<JsonObject>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 用户收藏快递恢复
     */
    public static void userExpressRecover(Context context, Express express, Consumer<EasyBaseEvent> onNext) {
        if (onNext == null) {
            return;
        }
        // Unlike remove and delete, there is no signed-out path: without a user the method returns
        // and onNext is never called.
        if (UserBaseUtils.getCurUser(context, false) == null) {
            return;
        }
        Observable.just(express)
                .map(new Function<Express, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(Express express) throws Throwable {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("expressNo", express.getExpressNo());
                        map.put("shipperCode", express.getShipperCode());
                        // The waybill is named by number and shipper code only, and no local cache
                        // entry is touched.
                        return EasyHttp.post(context).url("/api/express/userExpressRecover").params(map).cacheTime(0).executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            // The recovered toast appears only for code 0.
                            ToastUtils.show(context, R.string.express_removed_recovered);
                        }
                        onNext.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onNext.accept(new EasyBaseEvent<JsonObject>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 用户收藏快递批量恢复
     *
     * @param context
     * @param expressList
     * @param onNext
     */
    public static void userExpressBatchRecover(Context context, List<Express> expressList, Consumer<EasyBaseEvent> onNext) {
        if (onNext == null) {
            return;
        }
        // Signed out, nothing happens and onNext is not called, as in the single recover.
        if (UserBaseUtils.getCurUser(context, false) == null) {
            return;
        }
        Observable.just(expressList)
                .map(new Function<List<Express>, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(List<Express> expressList) throws Throwable {
                        // Chunks of up to 200 waybills are sent under data with encrypt(false),
                        // each entry holding only the number and shipper code.
                        List<List<Express>> subList = Lists.partition(expressList, 200);
                        int successQty = 0;
                        int failQty = expressList.size();
                        for (List<Express> expresses : subList) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            List<Map<String, String>> expressArrayList = new ArrayList<>();
                            for (Express express : expresses) {
                                Map<String, String> paramExpress = new HashMap<>();
                                paramExpress.put("expressNo", express.getExpressNo());
                                paramExpress.put("shipperCode", express.getShipperCode());
                                expressArrayList.add(paramExpress);
                            }
                            map.put("data", GsonUtils.toJson(expressArrayList));
                            // The request runs synchronously, so chunk order follows the list
                            // order, and a throw stops the loop and reaches the error handler.
                            EasyBaseEvent<JsonObject> result = EasyHttp.post(context).url("/api/express/userExpressBatchRecover").params(map).encrypt(false).cacheTime(0).executeToEasyBase();
                            if (result.code == 0) {
                                successQty += GsonUtils.get(result.extra, "successQty", 0);
                                failQty -= GsonUtils.get(result.extra, "successQty", 0);
                            }
                        }
                        JsonObject extra = new JsonObject();
                        extra.addProperty("successQty", successQty);
                        extra.addProperty("failQty", failQty);
                        // The result always has code 0 after the loop, so the toast below shows
                        // even when nothing was recovered.
                        return new EasyBaseEvent<JsonObject>(0, "", extra);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            ToastUtils.show(context, R.string.express_removed_recovered);
                        }
                        onNext.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onNext.accept(new EasyBaseEvent<JsonObject>(-1, throwable.getMessage()));
                    }
                });
    }


    /**
     * 用户收藏快递快递删除
     */
    public static void userExpressDelete(Context context, Express express, Consumer<EasyBaseEvent> onNext) {
        if (onNext == null) {
            return;
        }
        // Signed out, deleting also comes down to the local delete used by archive and remove,
        // reported as code 0 with no toast.
        if (UserBaseUtils.getCurUser(context, false) == null) {
            try {
                ExpressLocalFileCacheUtils.expressDel(context, express);
                onNext.accept(new EasyBaseEvent<JsonObject>(0, ""));
            } catch (Throwable e) {
            }
            return;
        }
        Observable.just(express)
                .map(new Function<Express, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(Express express) throws Throwable {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("expressNo", express.getExpressNo());
                        map.put("shipperCode", express.getShipperCode());
                        // Only the number and shipper code are sent; the local cache is not
                        // touched when a user is signed in.
                        return EasyHttp.post(context).url("/api/express/userExpressDelete").params(map).cacheTime(0).executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            // The deleted toast is shown only for code 0, before onNext is called.
                            ToastUtils.show(context, R.string.express_removed_deleted);
                        }
                        onNext.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onNext.accept(new EasyBaseEvent<JsonObject>(-1, throwable.getMessage()));
                    }
                });

    }

    /**
     * 用户收藏快递批量删除
     *
     * @param context
     * @param expressList
     * @param onNext
     */
    public static void userExpressBatchDelete(Context context, List<Express> expressList, Consumer<EasyBaseEvent> onNext) {
        if (onNext == null) {
            return;
        }
        if (UserBaseUtils.getCurUser(context, false) == null) {
            try {
                // Signed out, the list is deleted from the local cache and reported as fully
                // successful, with successQty equal to the list size.
                ExpressLocalFileCacheUtils.expressBatchDel(context, expressList);
                JsonObject extra = new JsonObject();
                extra.addProperty("successQty", expressList.size());
                extra.addProperty("failQty", 0);
                onNext.accept(new EasyBaseEvent<>(0, "", extra));
            } catch (Throwable e) {
            }
            return;
        }
        Observable.just(expressList)
                .map(new Function<List<Express>, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(List<Express> expressList) throws Throwable {
                        // Same chunked loop as batch remove, but sent without encrypt(false).
                        List<List<Express>> subList = Lists.partition(expressList, 200);
                        int successQty = 0;
                        int failQty = expressList.size();
                        for (List<Express> expresses : subList) {
                            ArrayMap<String, String> map = new ArrayMap<>();
                            List<Map<String, String>> expressArrayList = new ArrayList<>();
                            for (Express express : expresses) {
                                Map<String, String> paramExpress = new HashMap<>();
                                paramExpress.put("expressNo", express.getExpressNo());
                                paramExpress.put("shipperCode", express.getShipperCode());
                                expressArrayList.add(paramExpress);
                            }
                            map.put("data", GsonUtils.toJson(expressArrayList));

                            // Each chunk waits for its answer before the next is sent; refused
                            // chunks leave their waybills counted in failQty.
                            EasyBaseEvent<JsonObject> result = EasyHttp.post(context).url("/api/express/userExpressBatchDelete").params(map).cacheTime(0).executeToEasyBase();
                            if (result.code == 0) {
                                successQty += GsonUtils.get(result.extra, "successQty", 0);
                                failQty -= GsonUtils.get(result.extra, "successQty", 0);
                            }
                        }
                        JsonObject extra = new JsonObject();
                        extra.addProperty("successQty", successQty);
                        extra.addProperty("failQty", failQty);
                        // A fully refused batch still returns code 0 here, so only a thrown error
                        // yields code -1.
                        return new EasyBaseEvent<JsonObject>(0, "", extra);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent result) throws Throwable {
                        if (result.code == 0) {
                            ToastUtils.show(context, R.string.express_removed_deleted);
                        }
                        onNext.accept(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        onNext.accept(new EasyBaseEvent<>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * 用户快递列表
     */
    public static Disposable userExpressList(Context context, String type, String shipperCode, int count, int page, Consumer<EasyListEvent<Express>> consumer) {
        // Returns null, not a Disposable, both when there is no consumer and on the signed-out
        // path, so a caller holding the handle may get null.
        if (consumer == null) {
            return null;
        }
        if (UserBaseUtils.getCurUser(context, false) == null) {
            try {
                // Signed out, the list comes from ExpressLocalFileCacheUtils.expressList grouped
                // under the keys 1 to 4; extra carries each group's size as total_1 to total_4 and
                // the event's list is the group named by type. If any of the four keys is missing,
                // size() throws and the empty catch leaves the consumer uncalled; a type outside
                // the map's keys gives a null list.
                Map<String, ArrayList<Express>> expressListByType = ExpressLocalFileCacheUtils.expressList(context, shipperCode);
                JsonObject extra = new JsonObject();
                extra.addProperty("total_1", expressListByType.get("1").size());
                extra.addProperty("total_2", expressListByType.get("2").size());
                extra.addProperty("total_3", expressListByType.get("3").size());
                extra.addProperty("total_4", expressListByType.get("4").size());
                consumer.accept(new EasyListEvent<Express>(0, "", expressListByType.get(type), extra));
            } catch (Throwable e) {
            }
            return null;
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("type", "" + type);
        map.put("shipperCode", "" + shipperCode);
        // sortRules, tabMode, count and page are all sent as decimal text; tabMode comes from
        // UserBaseUtils.getVipConfig with 0 as default, read at call time, so a changed setting
        // applies to the next page.
        map.put("sortRules", String.valueOf(PreferencesUtils.get(context, "setting_home_sort_rules", 0)));
        map.put("tabMode", String.valueOf(UserBaseUtils.getVipConfig(context, "setting_home_tab_mode", 0)));
        map.put("count", String.valueOf(count));
        map.put("page", String.valueOf(page));

        // Disposing the returned handle stops the response from reaching the consumer; the last
        // observeOn puts the consumer on the main thread.
        return EasyHttp.post(context).url("/api/express/userExpressList").params(map).cacheTime(0).observeToEasyList(Express.class).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyListEvent<Express>>() {
            @Override
            public void accept(EasyListEvent<Express> easyListEvent) throws Throwable {
                // The server's event is passed on as it comes, code and extra included, with no
                // toast.
                consumer.accept(easyListEvent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                // Errors are reported with code -1 and a null list, as the other requests do, so
                // the screens show the error with a retry rather than an empty list.
                consumer.accept(new EasyListEvent<Express>(-1, throwable.getMessage(), null, null));
            }
        });
    }

    /**
     * 回收站快递列表
     *
     * @param context
     * @param count
     * @param page
     */
    public static Disposable userExpressRemovedList(Context context, String type, String shipperCode, int count, int page, Consumer<EasyListEvent<Express>> consumer) {
        if (consumer == null) {
            return null;
        }
        // Signed out, this branch reads the same local groups as userExpressList, so the offline
        // result depends only on type and shipperCode, not on which list was asked for.
        if (UserBaseUtils.getCurUser(context, false) == null) {
            try {
                Map<String, ArrayList<Express>> expressListByType = ExpressLocalFileCacheUtils.expressList(context, shipperCode);
                JsonObject extra = new JsonObject();
                extra.addProperty("total_1", expressListByType.get("1").size());
                extra.addProperty("total_2", expressListByType.get("2").size());
                extra.addProperty("total_3", expressListByType.get("3").size());
                extra.addProperty("total_4", expressListByType.get("4").size());
                consumer.accept(new EasyListEvent<Express>(0, "", expressListByType.get(type), extra));
            } catch (Throwable e) {
            }
            return null;
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("type", "" + type);
        map.put("shipperCode", "" + shipperCode);
        map.put("sortRules", String.valueOf(PreferencesUtils.get(context, "setting_home_sort_rules", 0)));
        map.put("count", String.valueOf(count));
        map.put("page", String.valueOf(page));
        // The same six parameters as userExpressList are sent, each read at call time.
        map.put("tabMode", String.valueOf(UserBaseUtils.getVipConfig(context, "setting_home_tab_mode", 0)));

        // The returned handle lets the caller drop a page request still in flight; the consumer is
        // then not called.
        return EasyHttp.post(context).url("/api/express/userExpressRemovedList").params(map).cacheTime(0).observeToEasyList(Express.class).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyListEvent<Express>>() {
            @Override
            public void accept(EasyListEvent<Express> easyListEvent) throws Throwable {
                // Delivered on the main thread with the server's code, list and extra unchanged.
                consumer.accept(easyListEvent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                // As with the main list, failure arrives as code -1 with a null list.
                consumer.accept(new EasyListEvent<Express>(-1, throwable.getMessage(), null, null));
            }
        });
    }

    /**
     * 归档快递列表
     *
     * @param context
     * @param count
     * @param page
     */
    public static Disposable userExpressArchivedList(Context context, String type, String shipperCode, int count, int page, Consumer<EasyListEvent<Express>> consumer) {
        if (consumer == null) {
            return null;
        }
        if (UserBaseUtils.getCurUser(context, false) == null) {
            try {
                // Signed out, the same local groups as in the other two lists are used, with the
                // totals in extra and the group for type as the list.
                Map<String, ArrayList<Express>> expressListByType = ExpressLocalFileCacheUtils.expressList(context, shipperCode);
                JsonObject extra = new JsonObject();
                extra.addProperty("total_1", expressListByType.get("1").size());
                extra.addProperty("total_2", expressListByType.get("2").size());
                extra.addProperty("total_3", expressListByType.get("3").size());
                extra.addProperty("total_4", expressListByType.get("4").size());
                consumer.accept(new EasyListEvent<Express>(0, "", expressListByType.get(type), extra));
            } catch (Throwable e) {
            }
            return null;
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("type", "" + type);
        map.put("shipperCode", "" + shipperCode);
        map.put("sortRules", String.valueOf(PreferencesUtils.get(context, "setting_home_sort_rules", 0)));
        map.put("count", String.valueOf(count));
        map.put("page", String.valueOf(page));
        // Parameters match the other list requests: type, shipperCode, sort rule, paging and tab
        // mode.
        map.put("tabMode", String.valueOf(UserBaseUtils.getVipConfig(context, "setting_home_tab_mode", 0)));

        // The returned Disposable is the subscription itself, so disposing it stops delivery to
        // the consumer.
        return EasyHttp.post(context).url("/api/express/userExpressArchivedList").params(map).cacheTime(0).observeToEasyList(Express.class).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EasyListEvent<Express>>() {
            @Override
            public void accept(EasyListEvent<Express> easyListEvent) throws Throwable {
                consumer.accept(easyListEvent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                // Failure arrives as code -1 with a null list.
                consumer.accept(new EasyListEvent<Express>(-1, throwable.getMessage(), null, null));
            }
        });
    }

    /**
     * Sends a single touid parameter; nothing here reads or changes local waybills or the cache,
     * whatever the answer.
     */
    public static void userExpressTransfer(Context context, String toUid, Consumer<EasyBaseEvent> consumer) {
        if (consumer == null) {
            return;
        }
        if (UserBaseUtils.getCurUser(context) == null) {
            try {
                // Signed out, the consumer gets code -1 with the sign-in message before any
                // request is made.
                consumer.accept(new EasyBaseEvent<>(-1, context.getString(cn.drabevex.android.R.string.tips_login_first)));
            } catch (Throwable e) {
            }
            return;
        }

        Observable.just(toUid)
                .map(new Function<String, EasyBaseEvent>() {
                    @Override
                    public EasyBaseEvent apply(String toUid) throws Throwable {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("touid", toUid);

                        return EasyHttp.post(context).url("/api/express/userExpressTransfer").params(map).cacheTime(0).executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        // The server's message is shown as a toast for every answer, success or
                        // not, before the consumer is called; an error thrown by the call skips
                        // the toast.
                        ToastUtils.show(context, easyBaseEvent.message);
                        consumer.accept(easyBaseEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                        consumer.accept(new EasyBaseEvent<>(-1, throwable.getMessage()));
                    }
                });
    }

    /**
     * Builds the recommended-goods request without sending it; itemId is left out entirely when
     * null or empty, so the request then carries no parameters.
     */
    public static EasyHttpPost recommendGoodsList(Context context, String itemId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(itemId)) {
            params.put("itemId", "" + itemId);
        }
        return EasyHttp.post(context).url("/api/daogouGoods/recommendGoodsList").params(params).cacheTime(0);
    }

    /**
     * Decrypts a fixed string through EasyJinUtils.aesDecrypt on every call, with no caching. In
     * this class its only use is in expressQueryPlus, where an error message containing the result
     * is replaced by a fixed failure text.
     */
    public static String getKuaidiPlusDomin() {
        return EasyJinUtils.aesDecrypt("6BDE3C7D6E2E559F058EA616247C6A4E");
    }
}
