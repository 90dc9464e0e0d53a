/*
 * Drives the carrier picker and the carrier detail screen under Robolectric. The first test
 * follows a tile on the second main tab into the picker and waits for its list to load. It then
 * filters the list, survives a recreation, picks a carrier and feeds the picker's reply back, so
 * the main screen opens the detail screen. The second test starts the detail screen directly and
 * checks that its phone, website, service-link and network views dial, browse, copy or open the
 * nearby-network screen.
 */
package cn.drabevex.kuaidi;

import static cn.drabevex.kuaidi.ToolFragmentTest.tab;
import static cn.drabevex.kuaidi.ToolFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.kuaidi.ui.company.CompanyDetailActivity;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.ui.network.ExpressNetworkNearActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CompanyTest extends AppTestBase {
    @Test
    public void pickerListsFiltersAndReturnsTheCompany() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 is the second tab; its swipe_target list holds the tiles, and tapping row 0 must
        // start the picker for a result, which the next lines check.
        RecyclerView tiles = tab(main, 1).getView().findViewById(cn.drabevex.android.R.id.swipe_target);
        tapRow(tiles, 0);
        // The started intent is kept because receiveResult further down must be given this same
        // intent for the main screen to match the reply to its request.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CompanyListActivity.class.getName(), started.intent.getComponent().getClassName());

        // Building the picker from the main screen's intent hands it the same extras the app
        // passes.
        ActivityController<CompanyListActivity> controller = Robolectric.buildActivity(CompanyListActivity.class, started.intent).setup();
        RecyclerView list = controller.get().findViewById(cn.drabevex.android.R.id.swipe_target);
        // The list fills asynchronously, so the test polls until the adapter holds nine rows, the
        // label rows included.
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        waitFor(() -> texts(list).startsWith("热门快递\nXunfeng Express\nZhongyun Express\n"));
        // A RecyclerView only creates views for rows near its viewport, so the last rows are
        // scrolled in before their text is read.
        list.scrollToPosition(8);
        waitFor(() -> texts(list).contains("Jingda Logistics\n更多快递\nYoulian Post\n"));

        ((EditText) controller.get().findViewById(R.id.company_list_search_input)).setText("申达");
        // a recreated picker (a rotation) keeps the typed filter and its list
        CompanyListActivity picker = controller.recreate().get();
        assertEquals("申达", ((EditText) picker.findViewById(R.id.company_list_search_input)).getText().toString());
        RecyclerView filtered = picker.findViewById(cn.drabevex.android.R.id.swipe_target);
        // With the filter applied a single carrier remains, and tapping it ends the picker.
        waitFor(() -> filtered.getAdapter().getItemCount() == 1);
        tapRow(filtered, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        // The picked carrier comes back as JSON under the company extra, so the check matches the
        // serialized shipperCode field instead of parsing it.
        assertTrue(picked.getStringExtra("company").contains("\"shipperCode\":\"STO\""));

        // Replaying the picker's reply on the main screen makes it open the detail screen with the
        // picked carrier's code as a plain extra.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, picked);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("STO", detail.getStringExtra("shipperCode"));
    }

    @Test
    public void detailShowsCallsOpensAndCopies() throws Exception {
        // The JSON extra carries a different name than the one asserted below, so that check shows
        // the screen displays the name it loads rather than the one passed in.
        Intent intent = new Intent(context, CompanyDetailActivity.class).putExtra("shipperCode", "SF")
                .putExtra("company", "{\"shipperCode\":\"SF\",\"name\":\"迅丰速运\"}");
        CompanyDetailActivity detail = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
        LinearLayout phones = detail.findViewById(R.id.company_detail_tel_layout);
        // Two phone rows appearing signals that the carrier's data has loaded; the first row holds
        // 95300 and the second 400-800-0300.
        waitFor(() -> phones.getChildCount() == 2);
        assertEquals("Xunfeng Express", texts(detail.findViewById(R.id.company_detail_name)).trim());
        assertTrue(((ImageView) detail.findViewById(R.id.company_detail_logo)).getDrawable() != null);

        phones.getChildAt(0).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95300", dial.getDataString());
        // A long press copies the number instead of dialing, and the screen confirms the copy with
        // a toast.
        phones.getChildAt(1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("400-800-0300", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(cn.drabevex.android.R.string.social_copy_success), ShadowToast.getTextOfLatestToast());

        // The website and service-link views open their addresses on a tap, and, as the website
        // shows, copy them on a long press.
        detail.findViewById(R.id.company_detail_website).performClick();
        assertEquals("https://sf.example.com", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.company_detail_kefuurl).performClick();
        assertEquals("https://sf.example.com/kefu", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.company_detail_website).performLongClick();
        assertEquals("https://sf.example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The network view passes the carrier code on to the nearby-network screen.
        detail.findViewById(R.id.company_detail_network).performClick();
        Intent near = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExpressNetworkNearActivity.class.getName(), near.getComponent().getClassName());
        assertEquals("SF", near.getStringExtra("shipperCode"));
    }
}
