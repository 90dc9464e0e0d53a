// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/** Starts a scan screen for a result, reads that result, and runs a scan screen's camera view. */
public class ZxingCapture {
    public static final int REQUEST_CODE = 10051;
    private final Activity mActivity;
    private Class<? extends Activity> mCaptureActivity = ZxingCaptureActivity.class;
    private DecoratedBarcodeView mBarcodeView;

    private ZxingCapture(Activity activity) {
        mActivity = activity;
    }

    public static ZxingCapture create(Activity activity) {
        return new ZxingCapture(activity);
    }

    public ZxingCapture captureActivity(Class<? extends Activity> captureActivity) {
        mCaptureActivity = captureActivity;
        return this;
    }

    public void start() {
        mActivity.startActivityForResult(new Intent(mActivity, mCaptureActivity), REQUEST_CODE);
    }

    /** The scan carried by data when requestCode is the scan's and data is there, else null. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || data == null) {
            return null;
        }
        return IntentIntegrator.parseActivityResult(resultCode, data);
    }

    public static Intent resultIntent(Result result) {
        Intent intent = new Intent(Intents.Scan.ACTION);
        intent.putExtra(Intents.Scan.RESULT, result.getText());
        if (result.getBarcodeFormat() != null) {
            intent.putExtra(Intents.Scan.RESULT_FORMAT, result.getBarcodeFormat().toString());
        }
        if (result.getRawBytes() != null && result.getRawBytes().length > 0) {
            intent.putExtra(Intents.Scan.RESULT_BYTES, result.getRawBytes());
        }
        return intent;
    }

    ZxingCapture barcodeView(DecoratedBarcodeView barcodeView) {
        mBarcodeView = barcodeView;
        return this;
    }

    public void onResume() {
        mBarcodeView.resume();
    }

    public void onPause() {
        mBarcodeView.pause();
    }

    public void decodeSingle(BarcodeCallback callback) {
        mBarcodeView.decodeSingle(callback);
    }

    public void decodeContinuous(BarcodeCallback callback) {
        mBarcodeView.decodeContinuous(callback);
    }
}
