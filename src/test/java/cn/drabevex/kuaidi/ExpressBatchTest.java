/*
 * Feeds pasted text to the batch-query screen and checks where each kind of text leads. Several
 * numbers write the text to a file whose path goes to the identify screen, and a single number
 * goes to the search screen as expressNo. Text with no waybill number starts nothing and shows a
 * toast. An OK reply from the identify screen then finishes the batch screen.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.kuaidi.ui.express.ExpressBathQueryActivity;
import cn.drabevex.kuaidi.ui.express.ExpressIdentifyActivity;
import cn.drabevex.kuaidi.ui.express.ExpressSearchActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ExpressBatchTest extends AppTestBase {
    @Test
    public void pastedTextOpensIdentifySearchOrError() throws Exception {
        signIn("batch6");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.express_home_batch_query).performClick();
        Activity batch = Robolectric.buildActivity(ExpressBathQueryActivity.class, next(main, ExpressBathQueryActivity.class)).setup().get();
        EditText input = batch.findViewById(R.id.express_batch_query_input);
        View submit = batch.findViewById(R.id.express_batch_query_submit);

        // Two numbers on separate lines count as a batch.
        input.setText("SF1234567890123 迅丰\nYT1234567890123");
        submit.performClick();
        Intent identify = next(batch, ExpressIdentifyActivity.class);
        // The file holds the pasted text exactly as typed.
        assertEquals(input.getText().toString(), FileUtils.readTextFile(context, new File(identify.getStringExtra("path"))));

        // A single number inside other words is cut out of the text and passed on alone.
        input.setText("单号 KY1234567890 请查");
        submit.performClick();
        assertEquals("KY1234567890", next(batch, ExpressSearchActivity.class).getStringExtra("expressNo"));

        input.setText("no number 12345");
        submit.performClick();
        assertNull(shadowOf(batch).getNextStartedActivity());
        assertEquals(batch.getString(R.string.express_home_picture_ocr_dialog_no_express), ShadowToast.getTextOfLatestToast());

        // identify saved the list: the batch screen closes too
        shadowOf(batch).receiveResult(identify, Activity.RESULT_OK, null);
        assertTrue(batch.isFinishing());
    }

    /** The next activity the screen started, checked to be of the given class. */
    static Intent next(Activity activity, Class<?> cls) {
        // Each call takes the next intent off Robolectric's queue, so consecutive calls see
        // consecutive starts; an empty queue gives null and fails on the next line.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
