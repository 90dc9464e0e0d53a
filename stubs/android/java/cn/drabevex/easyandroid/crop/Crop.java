// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/** Opens the crop screen for a picture file; the cropped picture comes back as a file path. */
public class Crop {
    public static final int REQUEST_CODE = 10021;
    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_SQUARE = "crop_square";
    static final String EXTRA_OUTPUT = "crop_output";
    private final Intent mIntent;

    private Crop(Context context, File source) {
        mIntent = new Intent(context, CropActivity.class).putExtra(EXTRA_SOURCE, source.getAbsolutePath());
    }

    public static Crop of(Context context, File source) {
        return new Crop(context, source);
    }

    public Crop asSquare() {
        mIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(mIntent, REQUEST_CODE);
    }

    public static String getOutputFilePath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_OUTPUT);
    }
}
