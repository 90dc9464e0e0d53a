/*
 * Tests the outlets screen for one carrier: it lists outlets and a tap hands the chosen outlet to
 * a map app through a geo: Intent. An activity with a geo filter is registered with the package
 * manager first, so the Intent has a handler.
 */
package cn.drabevex.kuaidi;

import static cn.drabevex.kuaidi.ToolFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.kuaidi.ui.network.ExpressNetworkNearActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NetworkNearTest extends AppTestBase {
    @Test
    public void listsTheCarriersOutletsAndHandsOneToAMapApp() throws Exception {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // An implicit ACTION_VIEW Intent only matches a filter carrying CATEGORY_DEFAULT, which is
        // why the filter adds it before the activity is registered.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(maps, geo);

        // As the company detail screen starts it.
        Intent intent = new Intent(context, ExpressNetworkNearActivity.class).putExtra("showBackAction", "1")
                .putExtra("shipperCode", "SF").putExtra("keyword", "迅丰速运");
        ExpressNetworkNearActivity near = Robolectric.buildActivity(ExpressNetworkNearActivity.class, intent).setup().get();
        RecyclerView list = near.findViewById(cn.drabevex.android.R.id.swipe_target);
        // Two outlets are expected. The second wait covers rows that are still binding their text.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        waitFor(() -> texts(list).contains("迅丰速运 南山快递营业部\n"));
        assertTrue(texts(list), texts(list).startsWith("迅丰速运 望京快递营业部\n北京市朝阳区望京街道阜通东大街1号\n"));

        // Row 1 is the second outlet; its coordinates form the geo URI, followed by a query part.
        tapRow(list, 1);
        Intent map = shadowOf(near).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:22.533,113.93?"));
    }
}
