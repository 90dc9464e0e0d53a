// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid;

import android.content.Context;

public class EasyPreferences {
    /** App-store review mode is never on here, so every purchase gate stays in force. */
    public static boolean isStoreVerify(Context context) {
        return false;
    }
}
