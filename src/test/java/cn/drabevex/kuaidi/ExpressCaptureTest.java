/*
 * Covers batch capture. Batch mode is gated until the user has paid. After that, a barcode read
 * from a picked image and one reported as scanned collect in one list, where rows can be
 * deselected before importing. barcode builds a real Code 128 PNG so the picture path decodes
 * actual pixels.
 */
package cn.drabevex.kuaidi;

import static cn.drabevex.kuaidi.ExpressBatchTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdPlusActivity;
import cn.drabevex.easyandroid.imageselector.ImageSelectorActivity;
import cn.drabevex.kuaidi.ui.express.ExpressCaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics makes Bitmap pixels and PNG encoding real, which decoding the picture needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressCaptureTest extends AppTestBase {
    @Test
    public void pictureAndScannedCodesCollectInTheBatchListAndAreIdentified() throws Exception {
        signIn("capture8");
        // Granting the camera permission up front keeps the capture screen from asking for it.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.express_home_qrcode).performClick();
        ExpressCaptureActivity capture = Robolectric.buildActivity(ExpressCaptureActivity.class, next(main, ExpressCaptureActivity.class)).setup().get();
        // While unpaid, the batch button starts the purchase screen; after paid the same tap shows
        // the batch layout.
        capture.findViewById(R.id.zxing_title_batch).performClick();
        next(capture, AdPlusActivity.class); // batch scanning is behind the purchase gate
        paid("capture8");
        capture.findViewById(R.id.zxing_title_batch).performClick();
        assertTrue(capture.findViewById(R.id.zxing_batch_layout).isShown());

        capture.findViewById(R.id.zxing_title_picture).performClick();
        // The image selector's reply lists the chosen file paths under select_result, here one PNG
        // holding the YT number.
        shadowOf(capture).receiveResult(next(capture, ImageSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(barcode("YT1234567890123")))));
        RecyclerView list = capture.findViewById(cn.drabevex.android.R.id.swipe_target);
        waitFor(() -> ExpressIdentifyTest.rows(list).equals("Yuantong YT1234567890123\n"));
        ExpressIdentifyTest.row(list, 0).performClick(); // deselected, it stays so through the next scan's lookup
        // Calling barcodeResult directly hands the screen a decoded Code 128 result without a
        // camera.
        capture.barcodeResult(new BarcodeResult(new Result("SF1234567890123", null, null, BarcodeFormat.CODE_128), null));
        // The scanned number is appended after the picture's row.
        waitFor(() -> ExpressIdentifyTest.rows(list).equals("Yuantong YT1234567890123\nXunfeng SF1234567890123\n"));

        // Only selected rows are imported, so the deselected YT row leaves one, which the toast
        // counts.
        capture.findViewById(R.id.express_identify_import).performClick();
        waitFor(capture::isFinishing);
        assertEquals("已导入1条快递", ShadowToast.getTextOfLatestToast());
    }

    /** A PNG file with a Code 128 barcode of the text. */
    private String barcode(String text) throws Exception {
        // The bitmap takes its size from the returned matrix rather than from the requested 600 by
        // 200.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 600, 200);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set bits become opaque black and clear bits opaque white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Every call writes the same cache file name, so a second call overwrites the first image.
        File file = new File(context.getCacheDir(), "barcode.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
