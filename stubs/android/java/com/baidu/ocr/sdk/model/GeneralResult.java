// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), which can't be had: the recognised words as the SDK's JSON.
package com.baidu.ocr.sdk.model;

public class GeneralResult {
    private final String jsonRes;

    public GeneralResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
