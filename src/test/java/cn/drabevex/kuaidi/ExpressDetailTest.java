/*
 * Tests the waybill detail screen. It covers opening the screen from the home list and paging
 * across waybills, unknown numbers and the phone-digit check. It also covers the bottom-bar
 * actions signed in and signed out, a carrier change and trace times that carry only a date. open
 * builds the screen the way the search screen does, page finds its detail fragment, answer taps an
 * item or OK in the open alert, and list reads the archived or removed list with one call.
 */
package cn.drabevex.kuaidi;

import static cn.drabevex.kuaidi.ExpressSearchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.ui.express.Express;
import cn.drabevex.kuaidi.ui.express.ExpressDetailActivity;
import cn.drabevex.kuaidi.ui.express.ExpressDetailFragment;
import cn.drabevex.kuaidi.ui.express.ExpressHttpClient;
import cn.drabevex.kuaidi.ui.express.ExpressRemarkActivity;
import cn.drabevex.kuaidi.util.ExpressLocalFileCacheUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Query and view a waybill, and the detail screen's actions. */
public class ExpressDetailTest extends AppTestBase {
    /** The detail screen as the search screen opens it for a number and carrier. */
    static ExpressDetailActivity open(String expressNo, String shipperCode) {
        // The phone4Code, remark and remarkImage extras are passed empty.
        return Robolectric.buildActivity(ExpressDetailActivity.class, new Intent().putExtra("expressNo", expressNo).putExtra("shipperCode", shipperCode)
                .putExtra("phone4Code", "").putExtra("remark", "").putExtra("remarkImage", "")).setup().get();
    }

    /**
     * Returns the first detail fragment in the manager's list, or null when none is attached.
     */
    static ExpressDetailFragment page(ExpressDetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExpressDetailFragment) {
                return (ExpressDetailFragment) f;
            }
        }
        return null;
    }

    /** The open alert of the screen; taps the item with this label, or the OK button when label is null. */
    static void answer(FragmentActivity activity, String label) {
        EasyAlertDialogFragment alert = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The loop keeps the last alert fragment in the manager's list; with none, alert stays
            // null and getDialog throws.
            alert = f instanceof EasyAlertDialogFragment ? (EasyAlertDialogFragment) f : alert;
        }
        AlertDialog dialog = (AlertDialog) alert.getDialog();
        if (label == null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return;
        }
        ListView items = dialog.getListView();
        // Every adapter item whose text equals the label is clicked; with no match nothing is
        // tapped.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(label)) {
                items.performItemClick(null, i, i);
            }
        }
    }

    /**
     * archived picks the archived list, otherwise the removed one, both for the given type, 20 per
     * page, page 1; the test waits for exactly one reply.
     */
    static List<Express> list(Context context, String type, boolean archived) throws Exception {
        List<EasyListEvent<Express>> got = new ArrayList<>();
        if (archived) {
            ExpressHttpClient.userExpressArchivedList(context, type, "", 20, 1, got::add);
        } else {
            ExpressHttpClient.userExpressRemovedList(context, type, "", 20, 1, got::add);
        }
        waitFor(() -> got.size() == 1);
        return got.get(0).list;
    }

    @Test
    public void knownNumberShowsTracesUnknownShowsNoTraceAndPhone4IsAsked() throws Exception {
        signIn("detail-query");
        // Twenty STO numbers fill a whole first page on their own; for example i = 7 formats to
        // 8800000000007.
        String[] sto = new String[20];
        for (int i = 0; i < sto.length; i++) {
            sto[i] = String.format("88000000%05d", i);
        }
        ExpressHomeTest.upload(context, sto);
        // Uploaded last, the YT waybill is the one the first row opens, as the text check below
        // shows.
        ExpressHomeTest.upload(context, "YT1234567890123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ExpressHomeTest.rows(ExpressHomeTest.home(main)).getAdapter().getItemCount() == 20);
        ExpressHomeTest.rows(ExpressHomeTest.home(main)).getChildAt(0).performClick();
        ExpressDetailActivity detail = Robolectric.buildActivity(ExpressDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ExpressDetailFragment page = page(detail);
        // The YT waybill has three trace rows.
        waitFor(() -> page.mAdapter.getItemCount() == 3);
        String shown = texts(page.getView());
        assertTrue(shown, shown.contains("正在为您派件") && shown.contains("派件中") && shown.contains("YT1234567890123"));
        ViewPager pager = detail.findViewById(R.id.express_detail_viewpager);
        // Moving near the end of the first 20 pages makes the pager fetch more, and its count
        // reaches 21 = 20 STO + 1 YT.
        pager.setCurrentItem(18);
        waitFor(() -> pager.getAdapter().getCount() == 21);

        // A number the server does not know shows the no-trace text and keeps state 0.
        ExpressDetailFragment unknown = page(open("YT9999999999999", "YTO"));
        waitFor(() -> unknown.emptyTextView.getText().toString().contains(detail.getString(R.string.express_detail_no_transports)));
        assertEquals(0, unknown.mAdapter.getExpress().getState());

        // The SF waybill asks for the last four phone digits before showing traces.
        ExpressDetailFragment sf = page(open("SF1234567890123", "SF"));
        assertTrue(sf.getView().findViewById(R.id.express_detail_phone_4_code_layout).isShown());
        EditText code = sf.getView().findViewById(R.id.express_detail_phone_4_code_input);
        // A wrong code keeps the form visible and shows a toast.
        code.setText("0000");
        sf.getView().findViewById(R.id.express_detail_phone_4_code_button).performClick();
        waitFor(() -> "手机号后四位不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sf.getView().findViewById(R.id.express_detail_phone_4_code_layout).isShown());
        // The right code loads five traces and hides the form.
        code.setText("1234");
        sf.getView().findViewById(R.id.express_detail_phone_4_code_button).performClick();
        waitFor(() -> sf.mAdapter.getItemCount() == 5);
        assertFalse(sf.getView().findViewById(R.id.express_detail_phone_4_code_layout).isShown());
        assertTrue(texts(sf.getView()).contains("已签收"));
    }

    @Test
    public void actionsChangeTheWaybillOnTheServer() throws Exception {
        signIn("detail-actions");
        ExpressDetailActivity detail = open("YT1234567890123", "YTO");
        ExpressDetailFragment page = page(detail);
        waitFor(() -> page.mAdapter.getItemCount() == 3);
        // idle(600) from ExpressSearchTest lets time pass before the bar is tapped, and again
        // before the repeat tap on the same button.
        idle(600);

        // Child 0 toggles topping: the first tap sets topping to 1 and relabels the button, and
        // the second clears it with a toast and the old label.
        page.mBottomNavBar.getChildAt(0).performClick();
        waitFor(() -> ((RadioButton) page.mBottomNavBar.getChildAt(0)).getText().toString().equals(detail.getString(R.string.express_detail_array_topped)));
        assertEquals(1, page.mAdapter.getExpress().getTopping());
        idle(600);
        page.mBottomNavBar.getChildAt(0).performClick();
        waitFor(() -> detail.getString(R.string.express_detail_tips_topped_off).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> ((RadioButton) page.mBottomNavBar.getChildAt(0)).getText().toString().equals(detail.getString(R.string.express_detail_array_topping)));

        // Child 1 copies the waybill number.
        page.mBottomNavBar.getChildAt(1).performClick();
        assertEquals("YT1234567890123", ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // Child 2 opens the remark editor for a result; its code and intent are replayed by hand
        // into the detail screen, which then shows the remark.
        page.mBottomNavBar.getChildAt(2).performClick();
        Intent remark = shadowOf(detail).getNextStartedActivityForResult().intent;
        ExpressRemarkActivity editor = Robolectric.buildActivity(ExpressRemarkActivity.class, remark).setup().get();
        ((EditText) editor.findViewById(R.id.express_remark_text)).setText("门口鞋柜");
        editor.findViewById(R.id.express_remark_submit).performClick();
        waitFor(editor::isFinishing);
        shadowOf(detail).receiveResult(remark, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> page.expressRemarkView.getText().toString().equals("门口鞋柜"));

        // Child 3 lists states, and picking this label sets state 300 and shows it.
        page.mBottomNavBar.getChildAt(3).performClick();
        answer(detail, "已签收");
        waitFor(() -> page.mAdapter.getExpress().getState() == 300);
        assertTrue(texts(page.getView()).contains("已签收"));

        // Child 4, confirmed with OK, closes the screen, and the waybill turns up in the archived
        // list of type 1 with its remark kept.
        page.mBottomNavBar.getChildAt(4).performClick();
        answer(detail, null);
        waitFor(detail::isFinishing);
        assertEquals("门口鞋柜", list(context, "1", true).get(0).getRemark());

        // On another waybill, child 5 confirmed with OK closes the screen and puts the waybill in
        // the removed list.
        ExpressDetailActivity other = open("7712345678901", "STO");
        waitFor(() -> page(other).mAdapter.getItemCount() == 4);
        page(other).mBottomNavBar.getChildAt(5).performClick();
        answer(other, null);
        waitFor(other::isFinishing);
        assertEquals("7712345678901", list(context, "1", false).get(0).getExpressNo());
    }

    @Test
    public void changedCarrierIsKeptForTheShownWaybill() throws Exception {
        ExpressDetailFragment page = page(open("YT9999999999998", "YTO"));
        waitFor(() -> page.mAdapter.getExpress() != null);
        // Replaying request code 101 with a company extra of STO changes the fragment's carrier,
        // even though the shipperCode extra still says YTO.
        page.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("company", "{\"shipperCode\":\"STO\"}")
                .putExtra("expressNo", "YT9999999999998").putExtra("shipperCode", "YTO"));
        assertEquals("STO", page.company.getShipperCode());
    }

    @Test
    public void unknownCarrierStillOffersMoreAndDateOnlyTimesShow() throws Exception {
        ExpressDetailActivity detail = open("XY123456789", "XYZ");
        ExpressDetailFragment page = page(detail);
        // An unsupported carrier shows this message in place of traces.
        waitFor(() -> page.emptyTextView.getText().toString().equals("不支持的快递公司"));
        idle(600);
        // Child 6 opens a menu of further actions; choosing the change-company item still starts
        // the carrier picker for a result.
        page.mBottomNavBar.getChildAt(6).performClick();
        answer(detail, detail.getString(R.string.express_detail_array_change_company));
        assertEquals(CompanyListActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Posting a waybill whose trace time holds only a date makes the list show it with 00:00
        // added.
        page.onEventMainThread(new EasyObjectEvent<>(0, "", GsonUtils.fromJson("{\"expressNo\":\"XY123456789\",\"shipperCode\":\"XYZ\",\"transports\":[{\"time\":\"2024-05-01\",\"content\":\"已揽收\"}]}", Express.class), ""));
        waitFor(() -> texts(page.getView()).contains("2024-05-01 00:00"));
    }

    @Test
    public void signedOutActionsChangeTheLocalCache() throws Exception {
        ExpressDetailActivity detail = open("YT1234567890123", "YTO");
        ExpressDetailFragment page = page(detail);
        waitFor(() -> page.mAdapter.getItemCount() == 3);
        // Signed out, the queried waybill is kept in the local cache, here with state 202.
        assertEquals(202, ExpressLocalFileCacheUtils.expressInfo(detail, "YT1234567890123", "YTO").getState());
        idle(600);
        int[] shown = {0};
        // Counts adapter changes to see how often the page is refreshed.
        page.mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0]++;
            }
        });
        // Signed out, topping is refused with a sign-in toast.
        page.mBottomNavBar.getChildAt(0).performClick();
        assertEquals(detail.getString(cn.drabevex.android.R.string.tips_login_first), ShadowToast.getTextOfLatestToast());
        // the click refreshes the page: the cached waybill, then the server's, are stored and shown
        waitFor(() -> shown[0] == 2);
        // Confirming child 4 while signed out removes the waybill from the local cache.
        page.mBottomNavBar.getChildAt(4).performClick();
        answer(detail, null);
        waitFor(detail::isFinishing);
        assertEquals(null, ExpressLocalFileCacheUtils.expressInfo(detail, "YT1234567890123", "YTO"));
    }
}
