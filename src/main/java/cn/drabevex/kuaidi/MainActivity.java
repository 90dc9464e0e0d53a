/*
 * Builds the main screen in code: a content frame that takes the space above a row of tab buttons,
 * one per entry of the parallel TAB_TEXTS and TAB_ICONS arrays. Selecting a tab looks up the
 * fragment at the same index and swaps it into the frame, so the three arrays must stay in the
 * same order and length.
 */
package cn.drabevex.kuaidi;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.kuaidi.ui.express.ExpressHomeFragment;
import cn.drabevex.kuaidi.ui.tool.ToolFragment;
import cn.drabevex.kuaidi.ui.user.UserFragment;

/**
 * The launcher: three bottom tabs (express home, tools, me), each showing its page. Opens on the
 * express home tab.
 */
public class MainActivity extends EasyActivity implements RadioGroup.OnCheckedChangeListener {
    private static final int[] TAB_TEXTS = {R.string.main_radio_item_0, R.string.main_radio_item_1, R.string.main_radio_item_2};
    private static final int[] TAB_ICONS = {R.drawable.tab_0_selector, R.drawable.tab_1_selector, R.drawable.tab_2_selector};
    /**
     * Created once with the activity and reused, so switching back to a tab shows the same
     * fragment instance again.
     */
    private final Fragment[] fragments = {new ExpressHomeFragment(), new ToolFragment(), new UserFragment()};
    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        content = new FrameLayout(this);
        // The fragment transaction needs a container id, so the frame gets a generated one.
        content.setId(View.generateViewId());
        // Height 0 with weight 1 lets the frame fill whatever height the tab row leaves.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        RadioGroup tabs = new RadioGroup(this);
        tabs.setOrientation(RadioGroup.HORIZONTAL);
        tabs.setBackgroundColor(ContextCompat.getColor(this, R.color.bottomnavbar_background));
        for (int i = 0; i < TAB_TEXTS.length; i++) {
            RadioButton tab = new RadioButton(this);
            tab.setId(View.generateViewId());
            // Removes the radio circle so only the icon above the text shows.
            tab.setButtonDrawable(null);
            tab.setGravity(Gravity.CENTER);
            tab.setText(TAB_TEXTS[i]);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, TAB_ICONS[i], 0, 0);
            // Width 0 with weight 1 gives each tab an equal share of the row.
            tabs.addView(tab, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabs);
        setContentView(root);
        // The listener is set before the first check so that check also puts the first fragment on
        // screen.
        tabs.setOnCheckedChangeListener(this);
        tabs.check(tabs.getChildAt(0).getId());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked id back to its position in the group, which is also the fragment's
        // index.
        Fragment fragment = fragments[group.indexOfChild(group.findViewById(checkedId))];
        // Commits at once, without waiting for the next frame, and still commits after state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commitNowAllowingStateLoss();
    }
}
