/*
 * Drives the search screen under Robolectric. It starts the screen from the home search box, types
 * numbers and checks suggestion rows, the history panel, the carrier picker round trip and the
 * error toasts. Activities are built from the Intents their starters recorded, so extras arrive as
 * the app sends them. The picker's result is passed back by hand with receiveResult. Static
 * helpers advance the main looper's clock, find the first view of a type, and tap a row once it
 * shows given text.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.ui.express.ExpressDetailActivity;
import cn.drabevex.kuaidi.ui.express.ExpressSearchActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Search a number from the home search box. */
public class ExpressSearchTest extends AppTestBase {
    /** Lets the clock run, for delayed posts and the library's fast-click guard. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first and pre-order: the root wins over its children, and the first match in child
     * order is returned. Returns null when no view in the tree has the type.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row that shows the text. */
    static void tapRow(RecyclerView rows, String text) throws Exception {
        // Rows fill asynchronously, so this waits for the text, then idles past the click guard
        // before scanning the children. If no bound child holds the text, it returns without
        // clicking.
        waitFor(() -> texts(rows).contains(text));
        idle(600);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
    }

    @Test
    public void typedNumberGetsCarriersHistoryAndPicker() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(600);
        main.findViewById(R.id.express_home_search).performClick();
        // The Intent that MainActivity recorded builds the search screen, because Robolectric does
        // not start activities on its own.
        ExpressSearchActivity search = Robolectric.buildActivity(ExpressSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The input box sits inside the title bar and is found by type, not by id.
        EditText box = find(search.findViewById(R.id.titlebar), EditText.class);
        RecyclerView rows = search.findViewById(R.id.express_search_suggest_recyclerview);
        View history = search.findViewById(R.id.express_search_history_layout);
        // History is hidden while empty, here at first start and again after deletion at the end.
        assertTrue(!history.isShown());

        box.setText("YT1234567890123");
        // The typed number gets a suggestion row that pairs a carrier name with it. Tapping it
        // opens the detail screen with shipperCode and expressNo extras.
        tapRow(rows, "Yuantong YT1234567890123");
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ExpressDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("YTO", detail.getStringExtra("shipperCode"));
        assertEquals("YT1234567890123", detail.getStringExtra("expressNo"));

        box.setText("");
        // Clearing the box swaps the suggestions for the history panel, which now lists the number
        // just opened.
        assertTrue(history.isShown() && texts(history).contains("YT1234567890123"));
        // a lookup still on its way when the box is cleared brings back no suggestions
        box.setText("SF1234567890123");
        box.setText("");
        // The real sleep lets the background lookup finish; idle(0) then runs what it posted to
        // the main thread, and history must still be showing.
        Thread.sleep(1500);
        idle(0);
        assertTrue(history.isShown());

        box.setText("JD00123456789");
        // The choose-company row starts the company list for a result instead of opening detail.
        tapRow(rows, search.getString(R.string.express_search_choose_company));
        Intent choose = shadowOf(search).getNextStartedActivityForResult().intent;
        CompanyListActivity picker = Robolectric.buildActivity(CompanyListActivity.class, choose).setup().get();
        ((EditText) picker.findViewById(R.id.company_list_search_input)).setText("jd");
        RecyclerView companies = picker.findViewById(cn.drabevex.android.R.id.swipe_target);
        // Filtering by jd must leave exactly one company before its row is tapped.
        waitFor(() -> companies.getAdapter().getItemCount() == 1);
        tapRow(companies, "Jingda");
        // Delivering the picker's result code and Intent makes the search screen open detail with
        // the picked shipperCode.
        shadowOf(search).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        detail = shadowOf(search).getNextStartedActivity();
        assertEquals("JD", detail.getStringExtra("shipperCode"));
        assertEquals("JD00123456789", detail.getStringExtra("expressNo"));

        box.setText("");
        assertTrue(texts(history).contains("JD00123456789"));
        idle(600);
        // Deletes history; typing and clearing again refreshes the panel, which then stays hidden.
        search.findViewById(R.id.express_search_history_delete).performClick();
        box.setText("1");
        box.setText("");
        assertTrue(!history.isShown());
    }

    @Test
    public void emptyOrMalformedNumberGetsItsErrorText() throws Exception {
        ExpressSearchActivity search = Robolectric.buildActivity(ExpressSearchActivity.class).setup().get();
        idle(600);
        // The search action on an empty box shows the empty-number toast.
        find(search.findViewById(R.id.titlebar), EditText.class).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.express_search_empty_expressno), ShadowToast.getTextOfLatestToast());

        // An expressNo extra is searched on start; text with no acceptable number shows the
        // no-number toast once idle(300) runs the posted work.
        search = Robolectric.buildActivity(ExpressSearchActivity.class, new Intent().putExtra("expressNo", "no-12345 here")).setup().get();
        idle(300);
        assertEquals(search.getString(R.string.express_home_picture_ocr_dialog_no_express), ShadowToast.getTextOfLatestToast());
    }
}
