/*
 * Runs the OCR SDK's general recognition on an image file and hands the reply to the caller's
 * listener. Both the SDK's success and error callbacks are reposted through a main-looper Handler
 * before the listener runs.
 */
package cn.drabevex.kuaidi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

/**
 * General text recognition of an image file. The listener gets the SDK's JSON reply, or the error
 * message when recognition fails, always on the main thread.
 */
public class OcrRecognizeService {

    /**
     * A single callback serves both outcomes, so the receiver tells a JSON reply from an error
     * message only by the text itself.
     */
    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recGeneralBasic(Context context, String filePath, final ServiceListener listener) {
        // Bound to the main looper whatever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(final GeneralResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result.getJsonRes());
                    }
                });
            }

            @Override
            public void onError(final OCRError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error's message goes through the same onResult as a successful
                        // reply.
                        listener.onResult(error.getMessage());
                    }
                });
            }
        });
    }
}
