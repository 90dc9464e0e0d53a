/*
 * Tests the me tab's sign-in gate. The five entries start nothing while signed out, each opens its
 * screen once a nickname is confirmed in the dialog, and transfer stops again after signing out.
 * ENTRIES and SCREENS are parallel arrays matched by index.
 */
package cn.drabevex.kuaidi;

import static cn.drabevex.kuaidi.ToolFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.kuaidi.ui.express.ExpressArchivedActivity;
import cn.drabevex.kuaidi.ui.express.ExpressExportActivity;
import cn.drabevex.kuaidi.ui.express.ExpressManageActivity;
import cn.drabevex.kuaidi.ui.express.ExpressRemovedActivity;
import cn.drabevex.kuaidi.ui.express.ExpressTransferActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserFragmentTest extends AppTestBase {
    /**
     * Order must match SCREENS, because the loop below pairs them by index.
     */
    private static final int[] ENTRIES = {R.id.user_mine_manage, R.id.user_mine_archived, R.id.user_mine_removed, R.id.user_mine_export, R.id.user_mine_transfer};
    private static final Class<?>[] SCREENS = {ExpressManageActivity.class, ExpressArchivedActivity.class, ExpressRemovedActivity.class, ExpressExportActivity.class, ExpressTransferActivity.class};

    @Test
    public void signsInAndOutAndOpensEntriesOnlyWhenSignedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tab(main, 2).getView();
        for (int id : ENTRIES) {
            page.findViewById(id).performClick();
            // Each click is checked at once, so any entry that starts a screen while signed out
            // fails here.
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        page.findViewById(R.id.user_mine_user_info).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("user-23");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sign-in finishes asynchronously, so the test waits until the nickname view reads back
        // the typed name.
        waitFor(() -> texts(page.findViewById(R.id.user_mine_nick_name)).equals("user-23\n"));
        for (int i = 0; i < ENTRIES.length; i++) {
            page.findViewById(ENTRIES[i]).performClick();
            assertEquals(SCREENS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        page.findViewById(R.id.user_mine_user_info).performClick();
        // When signed in, the same entry opens a dialog whose positive button signs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> UserBaseUtils.getCurUser(context, false) == null);
        page.findViewById(R.id.user_mine_transfer).performClick();
        // Once the current user is null, transfer starts nothing again.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
