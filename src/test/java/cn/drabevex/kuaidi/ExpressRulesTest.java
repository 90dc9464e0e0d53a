/*
 * Checks the helpers and client calls behind the home list. They cover number extraction from
 * pasted text, blank stripping and blank-insensitive equality, tab totals counted from the local
 * file cache, and a query that answers from the cache first and then from the network. Each test
 * seeds the cache through the private cache helper before calling ExpressHttpClient. Consumers
 * passed as got::add keep events in arrival order, so indexes 0, 1, 2 follow the order of calls
 * and replies.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.kuaidi.ui.express.Express;
import cn.drabevex.kuaidi.ui.express.ExpressHttpClient;
import cn.drabevex.kuaidi.util.ExpressLocalFileCacheUtils;
import cn.drabevex.kuaidi.util.ExpressUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the home list, search and query rest on: number matching, blank removal, tab totals, cache-then-network. */
public class ExpressRulesTest extends AppTestBase {
    /**
     * Builds an Express by parsing a JSON literal and stores it with expressAdd. The arguments are
     * concatenated without escaping, so they must not contain quotes or backslashes.
     */
    private void cache(String expressNo, String shipperCode, int state, String stateDesc) throws Exception {
        ExpressLocalFileCacheUtils.expressAdd(context, GsonUtils.fromJson("{\"expressNo\":\"" + expressNo + "\",\"shipperCode\":\"" + shipperCode
                + "\",\"state\":" + state + ",\"stateDesc\":\"" + stateDesc + "\"}", Express.class));
    }

    @Test
    public void numbersArePulledFromTextAndBlanksRemoved() {
        // Only accepted tokens come back, in text order. The short 12345 after note is dropped and
        // the hyphenated YT-123456 is kept. Comma and CRLF both split tokens, and trailing blank
        // lines add nothing.
        assertEquals(Arrays.asList("SF1234567890", "YT-123456", "7712345678901"),
                ExpressUtils.matcherExpressNoList("SF1234567890 note 12345\r\nYT-123456,7712345678901\n\n"));
        assertTrue(ExpressUtils.matcherExpressNoList(null).isEmpty());
        // Short digit runs and hyphen-split digits give an empty list, as null input does, rather
        // than null.
        assertTrue(ExpressUtils.matcherExpressNoList("tel 12345 / 1-2-3").isEmpty());
        // Spaces, CR and LF are removed but the tab is kept, so " SF 12\r\n3\t4 " becomes
        // SF123\t4.
        assertEquals("SF123\t4", ExpressUtils.blankSpaceReplace(" SF 12\r\n3\t4 "));
        assertEquals("", ExpressUtils.blankSpaceReplace(null));
        // numbers that differ only by blanks are one waybill, in a hash set too
        Express spaced = new Express(), plain = new Express();
        spaced.setExpressNo("SF 1234 567890");
        plain.setExpressNo("SF1234567890");
        // A size of 1 needs hashCode as well as equals to ignore blanks; otherwise the set keeps
        // both objects.
        assertEquals(1, new HashSet<>(Arrays.asList(spaced, plain)).size());
    }

    @Test
    public void tabTotalsCountTheLocalCacheByStateAndCarrier() throws Exception {
        // Five rows over two carriers; the totals asserted below are counted from these rows only.
        cache("SF1000000000001", "SF", 202, "");
        cache("SF1000000000002", "SF", 301, "");
        cache("YT1000000000003", "YTO", 406, "");
        cache("YT1000000000004", "YTO", 404, "");
        cache("YT1000000000005", "YTO", 0, "");
        List<EasyListEvent<Express>> got = new ArrayList<>();
        // Asks for tab "3" with no carrier filter, then tab "2" for YTO, each with page size 20
        // and page 1. The list holds only the chosen tab's rows, while extra holds totals for
        // every tab under the carrier filter.
        ExpressHttpClient.userExpressList(context, "3", "", 20, 1, got::add);
        ExpressHttpClient.userExpressList(context, "2", "YTO", 20, 1, got::add);
        // total_1 is every cached row (5); with the YTO filter it falls to the three YT rows (3).
        assertEquals("{\"total_1\":5,\"total_2\":2,\"total_3\":2,\"total_4\":1}", got.get(0).extra.toString());
        assertEquals(2, got.get(0).list.size());
        assertEquals("{\"total_1\":3,\"total_2\":1,\"total_3\":1,\"total_4\":1}", got.get(1).extra.toString());
        // The YTO tab-2 page starts with the state-0 row.
        assertEquals("YT1000000000005", got.get(1).list.get(0).getExpressNo());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.express_home_express_tablayout);
        // Each caption gets its count in parentheses from extra: tab index 2 takes total_3 (2) and
        // index 3 takes total_4 (1).
        ExpressUtils.updateTabLayout(main, tabs, got.get(0));
        assertEquals(main.getString(R.string.express_tab_3) + "(2)", tabs.getTabAt(2).getText().toString());
        assertEquals(main.getString(R.string.express_tab_4) + "(1)", tabs.getTabAt(3).getText().toString());
        // An event with null extra resets captions to the bare strings and leaves an empty-string
        // tag keyed by the TabLayout's own id.
        ExpressUtils.updateTabLayout(main, tabs, new EasyListEvent<Express>(0, "", null, null));
        assertEquals(main.getString(R.string.express_tab_3), tabs.getTabAt(2).getText().toString());
        assertEquals("", tabs.getTag(tabs.getId()));
    }

    @Test
    public void queryGivesTheCachedWaybillFirstThenTheNetworkOne() throws Exception {
        // The first number's cached stateDesc is later replaced by the fetched copy. The second
        // number is cached with state 0 to check a reply that has no transports.
        cache("YT1234567890123", "YTO", 211, "cached");
        cache("YT9999999999999", "YTO", 0, "cached");
        List<EasyObjectEvent<Express>> got = new ArrayList<>();
        ExpressHttpClient.expressQueryPlus(context, "", "YT1234567890123", "YTO", got::add);
        // expressQueryPlus emits twice, first the cached copy and then the fetched one, so the
        // test waits for both before reading index 1.
        waitFor(() -> got.size() == 2);
        assertEquals("cached", got.get(0).data.getStateDesc());
        assertEquals(202, got.get(1).data.getState());
        // The fetched state is also written back into the cache.
        assertEquals(202, ExpressLocalFileCacheUtils.expressInfo(context, "YT1234567890123", "YTO").getState());

        ExpressHttpClient.expressQueryPlus(context, "", "YT9999999999999", "YTO", got::add);
        waitFor(() -> got.size() == 3);
        assertEquals(0, got.get(2).data.getState());
        assertTrue(got.get(2).data.getTransports().isEmpty());

        // With the base URL on an unreachable loopback port the request fails, and a number not in
        // the cache yields one event with code -1.
        PreferencesUtils.put(context, "easy_http_base_url", "http://127.0.0.1:1");
        ExpressHttpClient.expressQueryPlus(context, "", "YT5555555555555", "YTO", got::add);
        waitFor(() -> got.size() == 4);
        assertEquals(-1, got.get(3).code);
    }
}
