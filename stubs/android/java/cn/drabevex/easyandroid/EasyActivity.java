// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class EasyActivity extends AppCompatActivity {
    public EasyActivity activity = this;
    /** The content view set by setContentView. */
    public View view;
    /** Theme colour as a "#AARRGGBB" string. */
    public String themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeColor = String.format("#%08X", ContextCompat.getColor(this, cn.drabevex.android.R.color.titlebar_background));
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.view = view;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isFinishing()) {
            initData();
        }
    }

    /** Runs once the activity is created; loads its data through onInitData. */
    public void initData() {
        onInitData();
    }

    public void onInitData() {
    }

    /** Results of activity.startActivityForResult also reach the hosted fragments when true. */
    public boolean isActivityResultToFragment() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes with upper bits were started by a fragment itself and are delivered by the fragment manager.
        if (isActivityResultToFragment() && (requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** Colours the navigation bar; the views are laid out by their layouts already. */
    public void setNavigationBar(int color, View paddingView, View marginView) {
        getWindow().setNavigationBarColor(color);
    }

    public void setStatusBar(int color, View view) {
        getWindow().setStatusBarColor(color);
    }

    /** Colours the status bar (and the navigation bar when asked); light bars get dark icons. */
    @SuppressWarnings("deprecation")
    public void setSystemBarColor(boolean isDark, boolean isNavigationBarColor, int color) {
        int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | (isNavigationBarColor ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(isDark ? decor.getSystemUiVisibility() & ~light : decor.getSystemUiVisibility() | light);
        getWindow().setStatusBarColor(color);
        if (isNavigationBarColor) {
            getWindow().setNavigationBarColor(color);
        }
    }

    public void finish(int enterAnim, int exitAnim) {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }
}
