/*
 * Decodes a QR code on a background thread from a BitmapInfo, a file path or a bitmap, and posts
 * the result to a Handler. run hands the source to QrCodeLogic with the thread itself as the
 * QrScanBitmapResult callback. onResult expands a short URL in the displayed text through
 * ShortUrlLogic, then sendResult wraps the result in a Message for the handler. Nothing is posted
 * if the handler or the result is null, so only the constructors that take a Handler lead to a
 * delivered result.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.baidu.hi.eapp.logic.ShortUrlLogic;
import com.baidu.hi.eapp.logic.ShortUrlLogic.ShortUrlCallback;
import com.baidu.hi.logic.QrCodeLogic;
import com.baidu.hi.openapis.model.QrScanResult;
import com.baidu.hi.openapis.caller.QrScanBitmapResult;

/**
 * @ClassName: com.baidu.hi.utils.QrScanThread
 * @Description: 解析二维码线程类
 */
public class QrScanThread extends Thread implements QrScanBitmapResult {

    private Handler handler;

    private BitmapInfo bitmapInfo;

    private Bitmap bitmap;

    private String path;

    public QrScanThread() {
        super();
    }

    public QrScanThread(Handler handler, Bitmap bitmap) {
        super();
        this.handler = handler;
        this.bitmap = bitmap;
    }

    public QrScanThread(Handler handler, String path) {
        super();
        this.handler = handler;
        this.path = path;
    }

    /**
     * The result travels as Message.obj with what left at zero, so the receiving Handler can tell
     * results apart only by obj.
     */
    void sendResult(QrScanResult result){
        Message message = new Message();
        message.obj = result;
        handler.sendMessage(message);
        LogUtil.d("QRScanThread", "QRScanThread end" + result);
    }

    @Override
    public void onResult(final QrScanResult result) {
        if(handler != null && result != null) {
            // 将短链接还原后再发送结果
            ShortUrlLogic.expandUrl(result.displayResult, new ShortUrlCallback() {
                @Override
                public void onResult(ShortUrlLogic.Result url, String longUrl) {
                    result.displayResult = longUrl;
                    sendResult(result);
                }
            });
        }

    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        // Only one source is scanned, checked in the order bitmapInfo, path, bitmap; if none is
        // set, nothing is scanned and only the elapsed time is logged.
        if (bitmapInfo != null) {
            QrCodeLogic.getInstance().scanBitmapInfo(bitmapInfo, this);
        } else if (path != null) {
            QrCodeLogic.getInstance().scanBitmapPath(path, this);

        } else if (bitmap != null) {
            QrCodeLogic.getInstance().scanBitmap(bitmap, this);
        }
        long end = System.currentTimeMillis();
        LogUtil.d("QRScanThread", "execute time->" + (end - start) + " ms");
    }

}
