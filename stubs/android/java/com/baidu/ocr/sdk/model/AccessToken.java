// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), which can't be had: the local engine needs no token, so this holds nothing.
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
