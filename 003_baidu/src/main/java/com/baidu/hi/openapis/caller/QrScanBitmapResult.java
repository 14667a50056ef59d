/*
 * Callback receiving a QrScanResult model after an image path or bitmap is scanned.
 */
package com.baidu.hi.openapis.caller;

import com.baidu.hi.mdc.annotation.communication.CallbackParam;
import com.baidu.hi.openapis.model.QrScanResult;

/**
 * qr bitmap result
 *
 */
@CallbackParam("QrScanBitmap")
public interface QrScanBitmapResult {
    void onResult(QrScanResult result);
}
