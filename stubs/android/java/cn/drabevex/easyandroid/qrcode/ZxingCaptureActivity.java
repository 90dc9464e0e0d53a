// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.util.ToastUtils;

/**
 * The camera scan screen. Each decoded code, from the camera or from a picked picture, reaches
 * captureCallback as a scan result intent; in single mode that intent is returned and the screen
 * closes, in continuous mode the screen stays for the next code.
 */
public class ZxingCaptureActivity extends EasyActivity implements BarcodeCallback {
    protected DecoratedBarcodeView mBarcodeScannerView;
    protected ZxingCapture capture;
    protected boolean decodeContinuous;
    private String mLastText;
    private long mLastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.zxing_capture_activity);
        mBarcodeScannerView = findViewById(cn.drabevex.android.R.id.zxing_barcode_scanner);
        capture = ZxingCapture.create(this).barcodeView(mBarcodeScannerView);
        capture.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void barcodeResult(BarcodeResult barcodeResult) {
        Result result = barcodeResult.getResult();
        // The camera keeps seeing a code while it is held in view: in continuous mode the same
        // text within two seconds counts as one scan.
        long now = System.currentTimeMillis();
        if (decodeContinuous && TextUtils.equals(mLastText, result.getText()) && now - mLastTime < 2000) {
            mLastTime = now;
            return;
        }
        mLastText = result.getText();
        mLastTime = now;
        captureCallback(Activity.RESULT_OK, ZxingCapture.resultIntent(result));
    }

    public void captureCallback(int resultCode, Intent data) {
        if (!decodeContinuous) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ImageSelector.REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<String> files = ImageSelector.getSelectFilePathList(data);
        if (files == null || files.isEmpty()) {
            return;
        }
        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.zxing_capture_decoding).show(this);
        QRCodeUtils.decodeQRCodeBitmap(this, files.get(0), result -> {
            LoadingDialogFragment.dismissCurrent(this);
            if (result != null && !TextUtils.isEmpty(result.getText())) {
                captureCallback(Activity.RESULT_OK, ZxingCapture.resultIntent(result));
            } else {
                ToastUtils.show(this, cn.drabevex.android.R.string.zxing_capture_decoding_fail);
            }
        });
    }
}
