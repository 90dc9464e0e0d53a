/*
 * Tests the home waybill list. Signed in, it pages, counts waybills per tab, filters by a carrier
 * from the picker, refreshes and runs a state check. Signed out, it shows the local cache. After
 * sign-in, a refresh uploads that cache to the user's list and clears it. upload, home and rows
 * are shared with other tests.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.ui.express.Express;
import cn.drabevex.kuaidi.ui.express.ExpressHomeFragment;
import cn.drabevex.kuaidi.ui.express.ExpressHttpClient;
import cn.drabevex.kuaidi.util.ExpressLocalFileCacheUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The home list, signed in (server stand-in) and signed out (local cache). */
public class ExpressHomeTest extends AppTestBase {
    /** Adds the waybills to the signed-in user's list through the app's upload. */
    static void upload(android.content.Context context, String... numbers) throws Exception {
        List<Express> list = new ArrayList<>();
        for (String no : numbers) {
            Express express = new Express();
            express.setExpressNo(no);
            list.add(express);
        }
        boolean[] done = {false};
        // Polls until a reply with code 0 arrives; any other code leaves done false, and waitFor
        // keeps polling.
        ExpressHttpClient.userExpressUpload(context, list, event -> done[0] = event.code == 0);
        waitFor(() -> done[0]);
    }

    /**
     * Returns the first home fragment attached to the activity, or null.
     */
    static ExpressHomeFragment home(MainActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExpressHomeFragment) {
                return (ExpressHomeFragment) f;
            }
        }
        return null;
    }

    static RecyclerView rows(ExpressHomeFragment home) {
        return home.getView().findViewById(cn.drabevex.android.R.id.swipe_target);
    }

    @Test
    public void signedInListsByTabAndCarrierRefreshesAndLoadsMore() throws Exception {
        signIn("home-list");
        // Twenty STO numbers plus the three uploaded next make 23 waybills; for example i = 3
        // formats to 7700000000003.
        String[] sto = new String[20];
        for (int i = 0; i < sto.length; i++) {
            sto[i] = String.format("77000000%05d", i);
        }
        upload(context, sto);
        upload(context, "SF1234567890123", "3112345678901", "4312345678901");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpressHomeFragment home = home(activity);
        RecyclerView rows = rows(home);
        TabLayout tabs = home.getView().findViewById(R.id.express_home_express_tablayout);
        // The first page holds 20 of the 23; tab 0 counts all 23 and tab 3 counts the two it
        // lists.
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        assertEquals(activity.getString(R.string.express_tab_1) + "(23)", tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.express_tab_4) + "(2)", tabs.getTabAt(3).getText().toString());
        // onLoad fetches the next page with the last three.
        home.onLoad();
        waitFor(() -> rows.getAdapter().getItemCount() == 23);

        tabs.getTabAt(3).select();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        String shown = texts(rows);
        assertTrue(shown, shown.contains("3112345678901") && shown.contains("拒收"));

        tabs.getTabAt(0).select();
        // The filter opens the carrier picker; replaying an SF reply narrows the list to the
        // single SF waybill.
        home.getView().findViewById(R.id.express_home_filter).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanyListActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("company", "{\"shipperCode\":\"SF\",\"name\":\"迅丰速运\",\"subname\":\"迅丰\"}"));
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(texts(rows).contains("SF1234567890123"));

        upload(context, "SF1234567890999");
        // After another SF upload, a refresh keeps the filter, so the list and the tab 0 count
        // both show 2.
        home.onRefresh();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(activity.getString(R.string.express_tab_1) + "(2)", tabs.getTabAt(0).getText().toString());

        ExpressSearchTest.idle(600);
        // The refresh button asks which tab to check, and the item label includes that tab's
        // count, (1) here; the check ends with a toast.
        home.getView().findViewById(R.id.express_home_refresh).performClick();
        ExpressDetailTest.answer(activity, activity.getString(R.string.express_tab_2) + "(1)");
        waitFor(() -> activity.getString(R.string.express_home_state_check_finish).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signedOutShowsTheLocalCache() throws Exception {
        List<EasyObjectEvent<Express>> got = new ArrayList<>();
        // A query made while signed out stores the waybill in the local cache, which the home list
        // then shows under tab 1 with a count of 1.
        ExpressHttpClient.expressQueryPlus(context, "", "YT1234567890123", "YTO", got::add);
        waitFor(() -> got.size() == 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpressHomeFragment home = home(activity);
        waitFor(() -> rows(home).getAdapter().getItemCount() == 1);
        String shown = texts(rows(home));
        assertTrue(shown, shown.contains("YT1234567890123") && shown.contains("派件中"));
        TabLayout tabs = home.getView().findViewById(R.id.express_home_express_tablayout);
        assertEquals(activity.getString(R.string.express_tab_2) + "(1)", tabs.getTabAt(1).getText().toString());

        // a chunk the server refuses (11001: its session is unknown) leaves the cache on the device
        signIn("");
        boolean[] refused = {false};
        // The cache map is keyed by type; entry 1 is uploaded, and the callback fires whatever the
        // reply.
        ExpressHttpClient.userExpressUpload(context, ExpressLocalFileCacheUtils.expressList(context, "").get("1"), event -> refused[0] = true);
        waitFor(() -> refused[0]);
        assertTrue(ExpressLocalFileCacheUtils.expressInfo(context, "YT1234567890123", "YTO") != null);

        signIn("home-after-sign-in");
        // the server out of reach: the failed upload lists once and stops, keeping the cache for the next refresh
        String server = PreferencesUtils.get(context, "easy_http_base_url", "");
        PreferencesUtils.put(context, "easy_http_base_url", "http://127.0.0.1:1");
        home.onRefresh();
        RefreshLayout refresh = home.getView().findViewById(R.id.refresh_layout);
        waitFor(() -> !refresh.isRefreshing());
        assertFalse(texts(home.getView()).contains(activity.getString(R.string.express_list_empty))); // an error, not an empty list
        PreferencesUtils.put(context, "easy_http_base_url", server);
        // With the server back, the refresh uploads the cache and clears it, and the waybill shows
        // in the user's list.
        home.onRefresh();
        waitFor(() -> ExpressLocalFileCacheUtils.expressInfo(context, "YT1234567890123", "YTO") == null);
        List<EasyListEvent<Express>> saved = new ArrayList<>();
        ExpressHttpClient.userExpressList(context, "1", "", 20, 1, saved::add);
        waitFor(() -> saved.size() == 1);
        assertEquals("YT1234567890123", saved.get(0).list.get(0).getExpressNo());
    }
}
