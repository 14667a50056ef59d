/*
 * Callback that receives the Bitmap produced by encodeAsBitmap.
 */
package com.baidu.hi.openapis.caller;

import android.graphics.Bitmap;

import com.baidu.hi.mdc.annotation.communication.CallbackParam;

/**
 * qr result
 *
 */
@CallbackParam("QrBitmap")
public interface QrBitmapResult {
    void onResult(Bitmap b);
}
