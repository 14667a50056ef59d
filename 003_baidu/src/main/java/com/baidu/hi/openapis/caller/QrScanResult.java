/*
 * Callback receiving scanned QR content as a plain string.
 */
package com.baidu.hi.openapis.caller;

import com.baidu.hi.mdc.annotation.communication.CallbackParam;

/**
 * qr result
 *
 */
@CallbackParam("QrScan")
public interface QrScanResult {
    void onResult(String result);
}
