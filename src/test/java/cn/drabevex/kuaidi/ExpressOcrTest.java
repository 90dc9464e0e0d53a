/*
 * Tests the camera path from the home screen to picture text recognition and the identify screen.
 * It draws four lines of text onto a white bitmap saved as a PNG, returns that file from the image
 * selector and then from the crop screen, and opens the search screen that main starts. The search
 * screen's dialog offers the numbers it found when its negative button is tapped. After payment,
 * its positive button passes every recognised line to ExpressIdentifyActivity through a text file.
 */
package cn.drabevex.kuaidi;

import static cn.drabevex.kuaidi.ExpressBatchTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.easyandroid.crop.CropActivity;
import cn.drabevex.easyandroid.imageselector.ImageSelectorActivity;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.kuaidi.ui.express.ExpressIdentifyActivity;
import cn.drabevex.kuaidi.ui.express.ExpressSearchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes Canvas draw real pixels, so the saved PNG holds text that can be
 * recognised.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressOcrTest extends AppTestBase {
    @Test
    public void numbersPrintedInAPictureAreFoundAndOffered() throws Exception {
        File picture = new File(context.getCacheDir(), "ocr.png");
        // A heading and three numbers; only the three numbers are offered in the list later.
        String[] lines = {"PICKUP LIST", "3112345678901", "KY1234567890", "1123456789012"};
        Bitmap bitmap = Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++) {
            // The baselines fall at 90, 200, 310 and 420, all inside the 500-pixel height.
            canvas.drawText(lines[i], 40, 90 + 110 * i, paint);
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.express_home_camera).performClick();
        shadowOf(main).receiveResult(next(main, ImageSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // no code in the picture: it goes to cropping, then to text recognition
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(main).receiveResult(next(main, CropActivity.class), Activity.RESULT_OK, new Intent().putExtra("crop_output", picture.getPath()));
        // Waits for the search screen to be started after the crop result.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Activity search = Robolectric.buildActivity(ExpressSearchActivity.class, next(main, ExpressSearchActivity.class)).setup().get();
        // 300 ms of main-looper time pass before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leads to a list dialog of the numbers found.
        found.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter offered = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(3, offered.getCount());
        // The numbers keep the order they have in the picture, and the heading is left out.
        assertEquals("3112345678901 KY1234567890 1123456789012", offered.getItem(0) + " " + offered.getItem(1) + " " + offered.getItem(2));

        // identifying hands on the whole recognised text, line by line
        paid("ocr9");
        // The same dialog's positive button is tapped again once the account has paid.
        found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File text = new File(next(search, ExpressIdentifyActivity.class).getStringExtra("path"));
        // The file holds every recognised line in order, the heading included, each ending with a
        // line break.
        assertEquals(String.join("\n", lines) + "\n", FileUtils.readTextFile(context, text));
    }
}
