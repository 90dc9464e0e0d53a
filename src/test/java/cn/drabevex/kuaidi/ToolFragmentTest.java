/*
 * Tests the tool tab's tile list: nine tiles, one tile that copies a web address to the clipboard
 * and one that opens the outlets screen for a result. Its static helpers tab and tapRow are also
 * used by NetworkNearTest and UserFragmentTest.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.kuaidi.ui.network.ExpressNetworkNearActivity;
import cn.drabevex.kuaidi.ui.tool.ToolFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ToolFragmentTest extends AppTestBase {
    /** Shows bottom tab i of the main screen and gives its page. */
    static Fragment tab(MainActivity main, int i) throws Exception {
        // The radio group is found by position, child 1 of the content root, and the page by the
        // id of its sibling container at child 0.
        RadioGroup tabs = (RadioGroup) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        tabs.getChildAt(i).performClick();
        return main.getSupportFragmentManager().findFragmentById(((ViewGroup) tabs.getParent()).getChildAt(0).getId());
    }

    /** Taps row i of the list once it is bound. */
    static void tapRow(RecyclerView list, int i) throws Exception {
        // findViewHolderForAdapterPosition returns null for unbound rows, so the test scrolls
        // first and waits for layout to bind row i.
        list.scrollToPosition(i);
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    @Test
    public void tilesShowCopyAndOpenTheirScreens() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(wechat);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = tab(main, 1).getView().findViewById(cn.drabevex.android.R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertTrue(texts(list), texts(list).startsWith("快递公司\n客服电话\n官方网站\n"));
        // Scrolling to the last row binds the lower tiles, which texts reads from the bound
        // children only.
        list.scrollToPosition(8);
        waitFor(() -> texts(list).contains("复制网址\n寄快递小程序\n查快递小程序\n"));

        // Tile 6 copies the address, shows a toast and starts no activity.
        tapRow(list, 6);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("网址已复制", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        tapRow(list, 5);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExpressNetworkNearActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("1", started.intent.getStringExtra("showBackAction"));
        // The request code adds the tile position to REQUEST_CODE, so tile 5 uses REQUEST_CODE +
        // 5.
        assertEquals(ToolFragment.REQUEST_CODE + 5, started.requestCode);
    }
}
