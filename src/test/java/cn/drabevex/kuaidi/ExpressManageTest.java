/*
 * Tests the batch-management screen opened from the home list. The first test selects two of three
 * seeded waybills, applies batch menu items by index, archives them and then removes the rest
 * after select-all, checking home(), archived() and removed() after each step. The second test
 * checks that nothing happens with no selection, how select-all toggles the count and its own
 * label, and that switching tabs clears the selection.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import cn.drabevex.kuaidi.ui.express.ExpressManageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExpressManageTest extends WaybillTestBase {
    /** Home → manage; two selected waybills get remark, state, pin, unpin, archive; the last one is removed. */
    @Test
    public void batchActionsChangeTheSelectedWaybills() throws Exception {
        signIn("manage-12");
        seed(SF, ZTO, YTO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpressManageActivity manage = open(main, main.findViewById(R.id.express_home_manage), ExpressManageActivity.class);
        waitFor(() -> texts(manage.getWindow().getDecorView()).contains("YT1234567890123"));
        // Only the SF and ZTO rows are selected; YTO stays out of every batch action, which is why
        // it alone remains on home after archiving.
        row(manage, SF).findViewById(R.id.express_manage_list_item_select).performClick();
        row(manage, ZTO).findViewById(R.id.express_manage_list_item_select).performClick();

        manage.findViewById(R.id.express_manage_batch_more).performClick();
        // Menu item 0 takes typed text as the remark for both selected waybills.
        pick(manage, 0);
        type(manage, "门口柜");
        waitFor(() -> texts(row(manage, ZTO)).contains("门口柜"));
        manage.findViewById(R.id.express_manage_batch_more).performClick();
        // Item 1 opens a second list, where item 4 is picked; the home line of each selected
        // waybill then shows 400 in its third field.
        pick(manage, 1);
        pick(manage, 4);
        waitFor(() -> home().contains("731234567890 门口柜 400 0"));
        manage.findViewById(R.id.express_manage_batch_more).performClick();
        pick(manage, 2);
        // After item 2, both selected waybills are listed first and their last field turns to 1.
        waitFor(() -> home().startsWith("731234567890 门口柜 400 1\nSF1234567890123 门口柜 400 1\n"));
        manage.findViewById(R.id.express_manage_batch_more).performClick();
        pick(manage, 3);
        // Item 3 returns that field to 0 for both.
        waitFor(() -> !home().contains("400 1"));

        manage.findViewById(R.id.express_manage_batch_archive).performClick();
        confirm(manage);
        waitFor(() -> !texts(manage.findViewById(cn.drabevex.android.R.id.swipe_target)).contains("SF1234567890123"));
        // Only the unselected waybill is left on home, with its remark still empty.
        assertEquals("YT1234567890123  202 0\n", home());
        assertTrue(archived().contains("SF1234567890123") && archived().contains("731234567890"));

        manage.findViewById(R.id.express_manage_select_all).performClick();
        manage.findViewById(R.id.express_manage_batch_remove).performClick();
        confirm(manage);
        waitFor(() -> removed().contains("YT1234567890123"));
        assertEquals("", home());
    }

    /** Nothing selected opens no confirmation; select-all toggles and its label flips; another tab drops the selection. */
    @Test
    public void selectionRules() throws Exception {
        signIn("manage-12-rules");
        seed(SF, YTO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpressManageActivity manage = open(main, main.findViewById(R.id.express_home_manage), ExpressManageActivity.class);
        waitFor(() -> texts(manage.getWindow().getDecorView()).contains("YT1234567890123"));
        // With nothing selected, neither archive nor remove opens a dialog.
        manage.findViewById(R.id.express_manage_batch_archive).performClick();
        manage.findViewById(R.id.express_manage_batch_remove).performClick();
        assertTrue(noDialog(manage));
        TextView all = manage.findViewById(R.id.express_manage_select_all), count = manage.findViewById(R.id.express_manage_selected);
        all.performClick();
        assertEquals(manage.getString(R.string.express_manage_select_cancel), all.getText().toString());
        // Two seeded waybills, so select-all shows a count of 2.
        assertTrue(count.getText().toString().contains("2"));
        all.performClick();
        assertTrue(count.getText().toString().contains("0"));
        // A third tap selects everything again, so the tab switch below has a selection to drop.
        all.performClick();
        ((TabLayout) manage.findViewById(R.id.express_home_express_tablayout)).getTabAt(2).select();
        assertTrue(count.getText().toString().contains("0"));
        assertEquals(manage.getString(R.string.express_manage_select_all), all.getText().toString());
    }
}
