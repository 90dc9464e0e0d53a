/*
 * Tests two flows on seeded waybills from the home list. The first writes a remark and attaches a
 * photo on the remark screen opened from the detail screen. The photo goes through the image
 * selector and crop screen, is uploaded, and is checked to be square on the detail screen. The
 * second sets the timeout rule from the home dialog and checks which waybill gets marked.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.easyandroid.crop.CropActivity;
import cn.drabevex.easyandroid.imageselector.ImageSelectorActivity;
import cn.drabevex.kuaidi.ui.express.ExpressDetailActivity;
import cn.drabevex.kuaidi.ui.express.ExpressRemarkActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressRemarkTest extends WaybillTestBase {
    /**
     * A number and a carrier code joined by "|", passed to seed in the same way as the base-class
     * constants.
     */
    private static final String KY = "KY1234567890|KYSY";

    /** Home row → detail → remark; the text and the cropped square picture (uploaded) are saved and shown on the detail. */
    @Test
    public void remarkTextAndPictureAreSavedAndShownOnTheDetail() throws Exception {
        signIn("remark-15");
        seed(YTO);
        File photo = new File(context.getCacheDir(), "photo.png");
        // The photo is 300 by 200, so the square check at the end shows that cropping took place.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(main.findViewById(cn.drabevex.android.R.id.swipe_target)).contains("YT1234567890123"));
        ExpressDetailActivity detail = open(main, row(main, YTO), ExpressDetailActivity.class);
        // The third child of the detail bottom bar opens the remark screen.
        ExpressRemarkActivity remark = open(detail, ((ViewGroup) detail.findViewById(R.id.express_detail_bottomnavbar)).getChildAt(2), ExpressRemarkActivity.class);
        ((EditText) remark.findViewById(R.id.express_remark_text)).setText("放前台");
        // a crop result without a file: the uploading dialog closes again
        shadowOf(remark).callOnActivityResult(10021, Activity.RESULT_OK, new Intent());
        waitFor(() -> true);
        assertTrue(noDialog(remark));

        ImageSelectorActivity picker = open(remark, remark.findViewById(R.id.express_remark_image), ImageSelectorActivity.class);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice index 1 makes the selector start an activity, and that activity's result hands
        // back the photo URI.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        back(remark, picker);
        CropActivity crop = started(remark, CropActivity.class);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(1)).getChildAt(1).performClick();
        back(remark, crop);
        // The delete icon becomes visible once the cropped picture is attached.
        waitFor(() -> remark.findViewById(R.id.express_remark_image_delete).getVisibility() == View.VISIBLE);
        remark.findViewById(R.id.express_remark_submit).performClick();
        waitFor(remark::isFinishing);
        back(detail, remark);

        waitFor(() -> texts(detail.findViewById(R.id.express_detail_remark)).equals("放前台\n"));
        detail.findViewById(R.id.express_detail_company_logo).performClick();
        // Tapping the company logo starts an activity whose "image" extra is the URL of the
        // uploaded picture.
        String image = shadowOf(detail).getNextStartedActivity().getStringExtra("image");
        assertTrue(home().contains("YT1234567890123 放前台 "));
        try (InputStream in = new URL(image).openStream()) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            // Equal sides confirm that the uploaded picture is the square crop of the 300 by 200
            // photo.
            assertEquals(saved.getHeight(), saved.getWidth());
        }
    }

    /** Home → timeout; "over 3 days not updated" marks the waybill last updated 4 days ago, not the one updated 20 hours ago. */
    @Test
    public void timeoutMarksWaybillsNotUpdatedForTheChosenDays() throws Exception {
        signIn("timeout-16");
        seed(KY, ZTO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(main.findViewById(cn.drabevex.android.R.id.swipe_target)).contains("KY1234567890"));
        main.findViewById(R.id.express_home_timeout).performClick();
        View dialog = dialog(main).getWindow().getDecorView();
        ((Spinner) dialog.findViewById(R.id.express_remark_timeout_state_dialog_timeout_day_spinner)).setSelection(0);
        waitFor(() -> true);
        dialog.findViewById(cn.drabevex.android.R.id.easy_dialog_button_positive).performClick();
        waitFor(() -> texts(row(main, KY)).contains("超时未更新"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已设置超过3天未更新"));
        // Only the KY waybill's third field changes, to 403; the other keeps 200.
        assertEquals("731234567890  200 0\nKY1234567890  403 0\n", home());
    }
}
