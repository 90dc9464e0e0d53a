/*
 * Checks that the file import on the import screen first opens the ad screen, and that when the ad
 * fails to load the ad screen closes with a toast and a cancelled result carrying no data.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.drabevex.adplus.AdPlusActivity;
import cn.drabevex.kuaidi.ui.express.ExpressImportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AdPlusTest extends AppTestBase {
    @Test
    public void theGatedImportGetsNoAdAndNoReward() throws Exception {
        ExpressImportActivity gate = Robolectric.buildActivity(ExpressImportActivity.class).setup().get();
        // Clicking the file entry is expected to start AdPlusActivity rather than the import
        // itself.
        gate.findViewById(R.id.express_import_file_txt).performClick();
        Intent started = shadowOf(gate).getNextStartedActivity();
        assertEquals(AdPlusActivity.class.getName(), started.getComponent().getClassName());

        // Started with the same intent the import screen sent, so it sees the same extras.
        AdPlusActivity ad = Robolectric.buildActivity(AdPlusActivity.class, started).setup().get();
        // A condition that is always true idles the main looper once, letting the posted load
        // failure run.
        waitFor(() -> true);
        assertTrue(ad.isFinishing()); // the failed load closes the screen and says why
        assertEquals("no ad", ShadowToast.getTextOfLatestToast());
        // A cancelled result with no intent is how the caller learns that no reward was earned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ad).getResultCode());
        assertNull(shadowOf(ad).getResultIntent());
    }
}
