/*
 * Keeps the express search history as a string list in preferences through PreferencesUtils. Each
 * method works on the same "sp_express_search_history" key, so additions, removals, clearing and
 * reads all share one stored list.
 */
package cn.drabevex.kuaidi.util;

import android.content.Context;

import cn.drabevex.easyandroid.util.PreferencesUtils;

import java.util.List;

public class ExpressSearchHistoryUtils {
    public static void historyAdd(Context context, String query){
        // Appends the query to the shared list, passing "" as the final argument.
        PreferencesUtils.listItemAdd(context, "sp_express_search_history", query, "");
    }

    public static void historyRemove(Context context, String query){
        PreferencesUtils.listItemRemove(context, "sp_express_search_history", query);
    }

    public static void historyClear(Context context){
        PreferencesUtils.listClear(context, "sp_express_search_history");
    }

    public static List<String> historyList(Context context){
        return PreferencesUtils.listGet(context, "sp_express_search_history", String.class, true, true);
    }
}
