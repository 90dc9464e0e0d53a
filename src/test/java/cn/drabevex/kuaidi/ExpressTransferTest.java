/*
 * Tests the transfer screen opened from the me tab, which moves the signed-in user's waybills to a
 * typed uid after a confirmation dialog. Each test signs in, seeds waybills through
 * WaybillTestBase, drives the uid box, the submit button and the dialogs, then reads lists back
 * from the server with home().
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.kuaidi.ui.express.ExpressTransferActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExpressTransferTest extends WaybillTestBase {
    /** Me → transfer; after confirming, the waybills leave this user and are on the typed uid's list. */
    @Test
    public void confirmedTransferMovesTheWaybillsToTheTypedUid() throws Exception {
        // The target user gets one waybill of its own first, so the final check shows what happens
        // when moved waybills join an existing list.
        signIn("transfer-17-to");
        seed(SF);
        signIn("transfer-17");
        seed(SF, YTO);
        ExpressTransferActivity transfer = openTransfer();
        ((EditText) transfer.findViewById(R.id.express_transfer_uid)).setText("transfer-17-to");
        transfer.findViewById(R.id.express_transfer_submit).performClick();
        confirm(transfer);
        // Waits for the server-reported toast, then advances the clock a second so the screen's
        // finish has run before it is checked.
        waitFor(() -> "已转移1条快递到用户transfer-17-to".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(transfer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
        // The source list is empty and the target shows two lines, not three, so the SF number it
        // already had is not duplicated.
        assertEquals("", home());
        signIn("transfer-17-to");
        assertEquals("YT1234567890123  202 0\nSF1234567890123  301 0\n", home());
    }

    /** An empty uid sends nothing; a refused one (the user's own) shows the server's notice and keeps the screen and the list. */
    @Test
    public void emptyOrRefusedUidKeepsTheWaybills() throws Exception {
        signIn("transfer-17-self");
        seed(YTO);
        ExpressTransferActivity transfer = openTransfer();
        // Submitting with an empty uid opens no confirmation.
        transfer.findViewById(R.id.express_transfer_submit).performClick();
        assertTrue(noDialog(transfer));
        ((EditText) transfer.findViewById(R.id.express_transfer_uid)).setText("transfer-17-self");
        // the server out of reach: the waiting dialog closes and the screen stays
        String server = PreferencesUtils.get(context, "easy_http_base_url", "");
        PreferencesUtils.put(context, "easy_http_base_url", "http://127.0.0.1:1");
        transfer.findViewById(R.id.express_transfer_submit).performClick();
        confirm(transfer);
        waitFor(() -> noDialog(transfer));
        PreferencesUtils.put(context, "easy_http_base_url", server);
        transfer.findViewById(R.id.express_transfer_submit).performClick();
        confirm(transfer);
        // The refusal is shown in a dialog, found by its text among the decor view's texts.
        waitFor(() -> texts(dialog(transfer).getWindow().getDecorView()).contains("不能转移给自己"));
        assertFalse(transfer.isFinishing());
        // The screen stays open and the waybill stays on this user's list.
        assertEquals("YT1234567890123  202 0\n", home());
    }

    private ExpressTransferActivity openTransfer() throws Exception {
        MainActivity main = meTab();
        return open(main, main.findViewById(R.id.user_mine_transfer), ExpressTransferActivity.class);
    }
}
