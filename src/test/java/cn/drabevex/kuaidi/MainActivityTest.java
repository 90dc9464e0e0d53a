/*
 * Checks that MainActivity starts with its bottom radio group and that clicking each of the three
 * buttons shows the matching fragment in the container. The group is reached by position, child 1
 * of the content root, and the container is its sibling at child 0, so reordering the layout
 * breaks the lookup.
 */
package cn.drabevex.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import cn.drabevex.kuaidi.ui.express.ExpressHomeFragment;
import cn.drabevex.kuaidi.ui.tool.ToolFragment;
import cn.drabevex.kuaidi.ui.user.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {
    @Test
    public void opensOnHomeAndEachTabShowsItsPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = (RadioGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(activity.getString(R.string.main_radio_item_0), ((RadioButton) tabs.getChildAt(0)).getText().toString());
        Class<?>[] pages = {ExpressHomeFragment.class, ToolFragment.class, UserFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tabs.getChildAt(i).performClick();
            // The fragment is looked up by the container id read from the group's sibling, not by
            // tag.
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(((ViewGroup) tabs.getParent()).getChildAt(0).getId());
            assertTrue(pages[i].isInstance(shown));
            // isShown needs the page and all its parents visible, so a page that was added but is
            // hidden fails.
            assertTrue(shown.getView().isShown());
        }
    }
}
