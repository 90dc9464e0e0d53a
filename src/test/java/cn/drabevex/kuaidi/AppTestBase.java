package cn.drabevex.kuaidi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.kuaidi.server.ExpressServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app under Robolectric against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static ExpressServer server;
    protected Context context;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = ExpressServer.start(0);
        }
        context = RuntimeEnvironment.getApplication();
        PreferencesUtils.put(context, "easy_http_base_url", "http://127.0.0.1:" + server.port());
        // Robolectric starts its clock over for each test; the click debounce keeps the last time.
        Field lastClick = ClickUtils.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.set(null, Long.MIN_VALUE);
    }

    /** Signs in through the sign-in stand-in; each test takes its own user id. */
    protected void signIn(String userId) {
        UserBaseUtils.setCurUser(context, new UserBase(userId));
    }

    /** Signs in as a paying user: test code alone sets the purchase, the stand-ins answer unpaid. */
    protected void paid(String userId) {
        PreferencesUtils.put(context, "user_base_cur_user", "{\"userId\":\"" + userId + "\",\"userType\":22}");
    }

    /** Lets the io threads and the main looper run until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** All texts shown under the view, in layout order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
