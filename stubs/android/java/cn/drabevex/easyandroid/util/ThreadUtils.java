// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util;

import android.content.Context;

import cn.drabevex.easyandroid.util.system.ActivityUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    /** Calls the consumer on the main thread after the delay, unless the activity is gone by then. */
    public static void sleep(Context context, long millis, Consumer<Long> consumer) {
        Observable.timer(millis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(value -> {
            if (!ActivityUtils.isDestroyed(context)) {
                consumer.accept(value);
            }
        });
    }
}
