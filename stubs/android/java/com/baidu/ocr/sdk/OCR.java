// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), which can't be had: reads the picture with the local Tesseract command (English) instead of Baidu's service.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        // The context is ignored and success is reported at once, on the caller's thread, with an
        // empty token, unlike the Baidu SDK, which asks Baidu's service for a token and can report
        // failure through onError.
        listener.onResult(new AccessToken());
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                GeneralResult result = new GeneralResult(tesseract(params.getImageFile()));
                main.post(() -> listener.onResult(result));
            } catch (OCRError e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }

    private static String tesseract(File image) {
        if (image == null || !image.isFile()) {
            throw new OCRError(216201, "image file not found: " + image);
        }
        try {
            Process process = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout", "-l", "eng").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            process.getInputStream().transferTo(out);
            if (process.waitFor() != 0) {
                throw new OCRError(282000, "tesseract exited with " + process.exitValue());
            }
            JsonArray words = new JsonArray();
            for (String line : out.toString(StandardCharsets.UTF_8).split("\\R")) {
                if (!line.trim().isEmpty()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("words", line.trim());
                    words.add(item);
                }
            }
            JsonObject json = new JsonObject();
            json.add("words_result", words);
            json.addProperty("words_result_num", words.size());
            return json.toString();
        } catch (OCRError e) {
            throw e;
        } catch (Exception e) {
            throw new OCRError(282000, "tesseract failed: " + e);
        }
    }
}
