/*
 * Opens the courier detail screen for one courier id, waits for its data, checks the shown name,
 * carrier, phone and work area, and checks that tapping the phone starts a dial intent for that
 * number.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.drabevex.kuaidi.ui.courier.CourierDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CourierDetailTest extends AppTestBase {
    @Test
    public void showsTheCourierAndDialsItsPhone() throws Exception {
        Intent intent = new Intent(context, CourierDetailActivity.class).putExtra("guid", "c1001");
        CourierDetailActivity detail = Robolectric.buildActivity(CourierDetailActivity.class, intent).setup().get();
        // Waiting on the work-area text lets the load finish before the whole layout's text is
        // read.
        waitFor(() -> texts(detail.findViewById(R.id.express_courier_detail_work_area)).equals("望京SOHO  阜通东大街  \n"));
        String shown = texts(detail.findViewById(R.id.express_courier_detail_layout));
        assertTrue(shown, shown.contains("张师傅\n") && shown.contains("迅丰速运\n") && shown.contains("13900000001\n"));

        detail.findViewById(R.id.express_courier_detail_tel).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
    }
}
