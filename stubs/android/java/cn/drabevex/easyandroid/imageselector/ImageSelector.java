// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.imageselector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/** Opens the picture picker for a result; the picked picture comes back as a file path list. */
public class ImageSelector {
    public static final int REQUEST_CODE = 10041;
    static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_ASK_ONCE = "ask_alert_show_once";
    static final String EXTRA_ASK_CAMERA = "ask_alert_content_camera";
    private final Intent mExtras = new Intent();

    public static ImageSelector create() {
        return new ImageSelector();
    }

    public ImageSelector showCamera(boolean showCamera) {
        mExtras.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        return this;
    }

    public ImageSelector askAlertShowOnce(boolean once) {
        mExtras.putExtra(EXTRA_ASK_ONCE, once);
        return this;
    }

    /** The system picker needs no storage permission, so there is nothing to explain first. */
    public ImageSelector askAlertContentImage(String content) {
        return this;
    }

    public ImageSelector askAlertContentCamera(String content) {
        mExtras.putExtra(EXTRA_ASK_CAMERA, content);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class).putExtras(mExtras), REQUEST_CODE);
    }

    public static ArrayList<String> getSelectFilePathList(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT);
    }
}
