/*
 * Tests the screen that guesses carriers for pasted waybill numbers, and the parser behind it,
 * using Robolectric. The first test writes three lines to a temp file and opens
 * ExpressIdentifyActivity on that path while the network is off. It then restores the network,
 * taps retry, waits for the guessed rows, edits numbers, carriers and remarks through the row
 * dialogs, imports, and reads the saved list back through ExpressHttpClient. The second test calls
 * ExpressUtils.matcherExpressList directly. The static helpers rows, layout, row and editText are
 * package-visible so other tests can read the same list.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.ui.express.Express;
import cn.drabevex.kuaidi.ui.express.ExpressHttpClient;
import cn.drabevex.kuaidi.ui.express.ExpressIdentifyActivity;
import cn.drabevex.kuaidi.util.ExpressLocalFileCacheUtils;
import cn.drabevex.kuaidi.util.ExpressUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExpressIdentifyTest extends AppTestBase {
    @Test
    public void guessesCarriersEditsAndSavesTheChosen() throws Exception {
        signIn("identify7");
        // Three lines: a number alone, a number with a remark, and an 8-digit number with a remark
        // that gets no carrier guess in the rows below.
        String path = ExpressLocalFileCacheUtils.tempToFileAndReturnPath(context, "SF1234567890123\nYT1234567890123 家里\n12345678 周末");
        // opened offline, the list comes after the network is back and retry is tapped
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is kept so it can be put back; setting it to null makes the
        // screen see no connection on setup.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity identify = Robolectric.buildActivity(ExpressIdentifyActivity.class, new Intent(context, ExpressIdentifyActivity.class).putExtra("path", path)).setup().get();
        ViewGroup loading = identify.findViewById(R.id.loading_layout);
        String offline = identify.getString(cn.drabevex.android.R.string.tips_no_network);
        assertTrue(texts(loading).contains(offline));
        shadowOf(network).setActiveNetworkInfo(online);
        // The last child of the loading layout is tapped as the retry button, after the connection
        // is restored.
        loading.getChildAt(loading.getChildCount() - 1).performClick();
        RecyclerView list = identify.findViewById(cn.drabevex.android.R.id.swipe_target);
        // A row shows the carrier name before a guessed number and puts the remark on its own
        // line; the third number, with no guess, shows only itself and its remark.
        waitFor(() -> rows(list).equals("Xunfeng SF1234567890123\nYuantong YT1234567890123\n家里\n12345678\n周末\n"));
        assertFalse(texts(loading).contains(offline));
        // Menu item 0 on row 2 takes typed text and turns that row's number into KY1234567890;
        // item 1 opens the company picker, so no text is typed.
        choose(list, 2, 0, "KY1234567890");
        choose(list, 2, 1, null);
        Intent picker = ExpressBatchTest.next(identify, CompanyListActivity.class);
        // The picker result carries the number and the company as JSON; its subname_en, "Kaiyue",
        // is what the row then shows.
        shadowOf(identify).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("expressNo", "KY1234567890")
                .putExtra("company", "{\"shipperCode\":\"KYSY\",\"name\":\"凯越速运\",\"subname_en\":\"Kaiyue\"}"));
        // Menu item 2 on row 0 sets the remark, which then shows under the first row.
        choose(list, 0, 2, "前台");
        // Tapping row 1 leaves its shown text as it was, but the final check shows that its
        // waybill is not saved.
        row(list, 1).performClick();
        assertEquals("Xunfeng SF1234567890123\n前台\nYuantong YT1234567890123\n家里\nKaiyue KY1234567890\n周末\n", rows(list));

        identify.findViewById(R.id.express_identify_import).performClick();
        waitFor(identify::isFinishing);
        assertEquals(identify.getString(R.string.express_import_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(identify).getResultCode());
        // A one-element array lets the callback lambda hand the event back to the test.
        EasyListEvent<Express>[] saved = new EasyListEvent[1];
        ExpressHttpClient.userExpressList(context, "1", "", 20, 1, event -> saved[0] = event);
        waitFor(() -> saved[0] != null);
        StringBuilder numbers = new StringBuilder();
        for (Express express : saved[0].list) {
            numbers.append(express.getExpressNo()).append(' ').append(express.getShipperCode()).append(' ').append(express.getRemark()).append(';');
        }
        // The entries are sorted, so the check does not depend on the order the server returns;
        // YT1234567890123 is missing because row 1 was tapped.
        assertEquals("KY1234567890 KYSY 周末;SF1234567890123 SF 前台;", sorted(numbers.toString()));
    }

    @Test
    public void matcherExpressListTakesRemarkAndCarrierFromTheLine() {
        // Four lines give four waybills: one each from the first two lines, two from the third
        // line, and none from the short "12345".
        List<Express> list = ExpressUtils.matcherExpressList(context, "SF1234567890123 迅丰\n\"YT1234567890123\"\t远通速递 放门口\nJD0012345678901 京达的件, 7312345678901 家\n12345");
        assertEquals(4, list.size());
        // The carrier word after the number is used for the code and taken out of the remark,
        // which leaves the remark empty.
        assertEquals("SF SF1234567890123 ", line(list.get(0)));
        // The quotes and the tab around the number are skipped; "远通速递" gives YTO, and only "放门口"
        // stays as the remark.
        assertEquals("YTO YT1234567890123 放门口", line(list.get(1)));
        // a second number on the line stays in the first one's remark, and the reverse
        assertEquals("JD JD0012345678901 的件, 7312345678901 家", line(list.get(2)));
        assertEquals("JD 7312345678901 JD0012345678901 的件,  家", line(list.get(3)));
        // Empty input gives an empty list, not null.
        assertTrue(ExpressUtils.matcherExpressList(context, "").isEmpty());
        // A number whose line holds no carrier word gets no company object.
        assertNull(ExpressUtils.matcherExpressList(context, "SF1234567890123 周一").get(0).getCompany());
    }

    /**
     * Joins code, number and remark with single spaces; a null remark would print as "null".
     */
    private static String line(Express express) {
        return express.getShipperCode() + " " + express.getExpressNo() + " " + express.getRemark();
    }

    /**
     * split drops the trailing empty part, so "b;a;" becomes ["b", "a"] and comes back as "a;b;".
     */
    private static String sorted(String entries) {
        String[] parts = entries.split(";");
        java.util.Arrays.sort(parts);
        return String.join(";", parts) + ";";
    }

    /** The shown texts of the rows, without the rows' "more" buttons. */
    static String rows(RecyclerView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.append(texts(row(list, i)));
        }
        // texts ends each text with a line break, so the "more" label is removed together with its
        // break.
        return shown.toString().replace(list.getContext().getString(R.string.express_detail_array_more) + "\n", "");
    }

    static RecyclerView layout(RecyclerView list) {
        // A fixed 1080x1920 measure and layout makes the RecyclerView bind view holders; without
        // it, findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // The list is laid out again on every call, so the holder reflects the latest adapter
        // changes; only rows that fit in the 1920 height get a holder.
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's "choose" button, the menu item, and types text into the dialog that follows. */
    private static void choose(RecyclerView list, int position, int item, String text) {
        row(list, position).findViewById(R.id.express_identify_list_item_choose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // A null text is for actions that open no input dialog, such as the company picker.
        if (text != null) {
            AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
            editText(input.getWindow().getDecorView()).setText(text);
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The main looper is idled so the work posted by the positive button finishes before
            // the caller checks the rows.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null if there is none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check in the loop condition makes leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
