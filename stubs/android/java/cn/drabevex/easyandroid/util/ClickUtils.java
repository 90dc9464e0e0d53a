// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util;

import android.os.SystemClock;

public class ClickUtils {
    private static final long INTERVAL = 500;
    private static long lastClick = Long.MIN_VALUE;

    /** True for a click within INTERVAL ms of the last accepted one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != Long.MIN_VALUE && now - lastClick < INTERVAL) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
