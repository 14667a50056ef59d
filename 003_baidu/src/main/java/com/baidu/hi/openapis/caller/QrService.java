package com.baidu.hi.openapis.caller;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.hi.mdc.annotation.communication.Caller;
import com.baidu.hi.mdc.annotation.communication.CommuApiMethod;

/**
 * qr service
 *
 */
@Caller("QrScan")
public interface QrService {

    /**
     * Opens the QR scan screen with no result returned.
     */
    @CommuApiMethod
    void startQrScanActivity(Context context);

    /**
     * Opens the scan screen and delivers the scanned text through the callback.
     */
    @CommuApiMethod
    void startQrScanActivityForResult(Context context, QrScanResult callback);

    /**
     * qr encode
     *
     * @param content  text content
     * @param callback QrBitmapResult
     */
    @CommuApiMethod
    void encodeAsBitmap(Context context, String content, int size, float ratio, QrBitmapResult callback);

    /**
     * scan by path
     *
     * @param path     file path
     * @param callback QrScanBitmapResult
     */
    @CommuApiMethod
    void getQrScanByPath(Context context, String path, QrScanBitmapResult callback);

    /**
     * qr scan
     */
    @CommuApiMethod
    void getQrScanResult(Context context, Bitmap bitmap, QrScanBitmapResult callback);

}
