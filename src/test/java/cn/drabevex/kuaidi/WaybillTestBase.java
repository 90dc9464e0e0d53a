package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.kuaidi.ui.express.Express;
import cn.drabevex.kuaidi.ui.express.ExpressHttpClient;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** A tall screen, so every row of a short list is laid out. Puts waybills on the signed-in user's list, reads them back from the server, and clicks through screens and dialogs. */
@Config(qualifiers = "h2000dp")
public abstract class WaybillTestBase extends AppTestBase {
    protected static final String SF = "SF1234567890123|SF", ZTO = "731234567890|ZTO", YTO = "YT1234567890123|YTO";

    /** No confirmation or menu is open. */
    protected static boolean noDialog(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment);
    }

    /** Uploads "number|carrier" waybills to the signed-in user's list, as the identify screen does. */
    protected void seed(String... waybills) throws Exception {
        List<Express> list = new ArrayList<>();
        for (String w : waybills) {
            Express e = new Express();
            e.setExpressNo(w.split("\\|")[0]);
            e.setShipperCode(w.split("\\|")[1]);
            list.add(e);
        }
        AtomicReference<Object> done = new AtomicReference<>();
        ExpressHttpClient.userExpressUpload(context, list, done::set);
        waitFor(() -> done.get() != null);
    }

    interface ListCall {
        void load(Consumer<EasyListEvent<Express>> consumer);
    }

    /** One line per waybill of a server list (all tabs): "number remark state topping". */
    protected static String lines(ListCall call) throws Exception {
        AtomicReference<EasyListEvent<Express>> got = new AtomicReference<>();
        call.load(got::set);
        waitFor(() -> got.get() != null);
        StringBuilder sb = new StringBuilder();
        for (Express e : got.get().list) {
            sb.append(e.getExpressNo()).append(' ').append(e.getRemark()).append(' ').append(e.getState()).append(' ').append(e.getTopping()).append('\n');
        }
        return sb.toString();
    }

    protected String home() throws Exception {
        return lines(c -> ExpressHttpClient.userExpressList(context, "", "", 100, 1, c));
    }

    protected String archived() throws Exception {
        return lines(c -> ExpressHttpClient.userExpressArchivedList(context, "", "", 100, 1, c));
    }

    protected String removed() throws Exception {
        return lines(c -> ExpressHttpClient.userExpressRemovedList(context, "", "", 100, 1, c));
    }

    /** Clicks the view and sets up the screen it starts. */
    protected static <T extends Activity> T open(Activity from, View view, Class<T> cls) {
        view.performClick();
        return started(from, cls);
    }

    /** Sets up the screen that the activity started last. */
    protected static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected static void back(Activity from, Activity done) {
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The me tab of a started MainActivity. */
    protected static MainActivity meTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(2).performClick();
        waitFor(() -> main.findViewById(R.id.user_mine_manage) != null);
        return main;
    }

    /** The showing dialog of the newest dialog fragment. */
    protected static AlertDialog dialog(FragmentActivity activity) throws Exception {
        AtomicReference<AlertDialog> found = new AtomicReference<>();
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog && ((DialogFragment) f).getDialog().isShowing()) {
                    found.set((AlertDialog) ((DialogFragment) f).getDialog());
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    protected static void confirm(FragmentActivity activity) throws Exception {
        dialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void pick(FragmentActivity activity, int which) throws Exception {
        ListView list = dialog(activity).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the showing input dialog and confirms it. */
    protected static void type(FragmentActivity activity, String text) throws Exception {
        AlertDialog d = dialog(activity);
        ((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText(text);
        confirm(activity);
    }

    private static View find(View v, Class<?> cls) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), cls);
            if (hit != null) {
                return hit;
            }
        }
        return cls.isInstance(v) ? v : null;
    }

    /** The list row that shows the number. */
    protected static View row(Activity activity, String number) {
        RecyclerView list = activity.findViewById(cn.drabevex.android.R.id.swipe_target);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(number.split("\\|")[0])) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(number + " not shown in " + texts(list));
    }
}
