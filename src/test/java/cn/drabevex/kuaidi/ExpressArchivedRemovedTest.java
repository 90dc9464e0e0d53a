/*
 * Checks the archived and removed screens through one shared routine. It takes the batch call that
 * moves waybills away, a callable that lists what is left there, the entry view on the Me tab and
 * the screen class. The routine seeds three waybills, moves two, opens the screen and recovers the
 * signed one to the home list. It then deletes the rest and compares the home, archived and
 * removed lists together.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.kuaidi.ui.express.Express;
import cn.drabevex.kuaidi.ui.express.ExpressArchivedActivity;
import cn.drabevex.kuaidi.ui.express.ExpressHttpClient;
import cn.drabevex.kuaidi.ui.express.ExpressRemovedActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ExpressArchivedRemovedTest extends WaybillTestBase {
    /**
     * Gives the archive and remove calls one shape so the routine can take either.
     */
    interface BatchCall {
        void send(List<Express> list, Consumer<EasyBaseEvent> done);
    }

    /** Me → archived; the signed tab shows the signed one, recover puts it home, delete drops the other for good. */
    @Test
    public void archivedListsByTabRecoversAndDeletes() throws Exception {
        signIn("archived-13");
        putAwayRecoverDelete((l, c) -> ExpressHttpClient.userExpressBatchArchive(context, l, c), this::archived, R.id.user_mine_archived, ExpressArchivedActivity.class);
    }

    /** The same from me → removed. */
    @Test
    public void removedListsByTabRecoversAndDeletes() throws Exception {
        signIn("removed-14");
        putAwayRecoverDelete((l, c) -> ExpressHttpClient.userExpressBatchRemove(context, l, c), this::removed, R.id.user_mine_removed, ExpressRemovedActivity.class);
    }

    private void putAwayRecoverDelete(BatchCall putAway, Callable<String> putAwayList, int entry, Class<? extends Activity> cls) throws Exception {
        seed(SF, ZTO, YTO);
        AtomicReference<List<Express>> shown = new AtomicReference<>();
        // A page size of 100 on page 1 returns every seeded waybill at once; subList(1, 3) then
        // moves the second and third in the server's order, which the checks below expect to
        // include SF and 731234567890.
        ExpressHttpClient.userExpressList(context, "", "", 100, 1, e -> shown.set(e.list));
        waitFor(() -> shown.get() != null);
        AtomicReference<Object> done = new AtomicReference<>();
        putAway.send(shown.get().subList(1, 3), done::set);
        waitFor(() -> done.get() != null);

        MainActivity main = meTab();
        Activity screen = open(main, main.findViewById(entry), cls);
        TabLayout tabs = screen.findViewById(R.id.express_home_express_tablayout);
        waitFor(() -> texts(screen.findViewById(cn.drabevex.android.R.id.swipe_target)).contains("SF1234567890123"));
        // Tab labels carry counts, and (2) counts the two moved waybills.
        assertTrue(texts(tabs).contains("(2)"));
        // Tab 2 shows only the signed waybill, so the other number leaving the list marks the
        // switch as done.
        tabs.getTabAt(2).select();
        waitFor(() -> !texts(screen.findViewById(cn.drabevex.android.R.id.swipe_target)).contains("731234567890"));
        // Recovering needs a selection and a confirmation: the SF row's check box is ticked before
        // the button is pressed, then the dialog is accepted.
        row(screen, SF).findViewById(R.id.express_manage_list_item_select).performClick();
        screen.findViewById(R.id.express_removed_batch_recover).performClick();
        confirm((androidx.fragment.app.FragmentActivity) screen);
        waitFor(() -> home().contains("SF1234567890123"));
        waitFor(() -> !texts(screen.findViewById(cn.drabevex.android.R.id.swipe_target)).contains("SF1234567890123"));
        // After the recovery the selected count is back to 0.
        assertEquals(String.format(screen.getString(R.string.express_manage_selected), "0") + "\n", texts(screen.findViewById(R.id.express_removed_selected)));

        tabs.getTabAt(0).select();
        waitFor(() -> texts(screen.findViewById(cn.drabevex.android.R.id.swipe_target)).contains("731234567890"));
        // Back on tab 0 only the remaining waybill is listed, so select-all followed by delete
        // removes just that one.
        screen.findViewById(R.id.express_removed_select_all).performClick();
        screen.findViewById(R.id.express_removed_batch_delete).performClick();
        confirm((androidx.fragment.app.FragmentActivity) screen);
        // Polls the list behind the callable until it is empty.
        waitFor(() -> putAwayList.call().isEmpty());
        // The three lists joined show the two waybills at home and nothing archived or removed, so
        // the deleted waybill is gone from all three.
        assertEquals("YT1234567890123  202 0\nSF1234567890123  301 0\n", home() + archived() + removed());
    }
}
