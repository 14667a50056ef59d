/*
 * Receives a QR scan result, expands it as a possibly short URL and, on success, hands the
 * expanded URL to onQrCodeGet.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.eapp.logic.ShortUrlLogic;
import com.baidu.hi.openapis.caller.QrScanResult;
import com.baidu.hi.utils.LogUtil;

/**
 * wap扫码结果
 */
class HiAppActivity$20 implements QrScanResult {
    final /* synthetic */ HiAppActivity this$0;

    HiAppActivity$20(final HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onResult(final String ret) {
        ShortUrlLogic.expandUrl(ret, new ShortUrlLogic.ShortUrlCallback() {
            @Override
            public void onResult(ShortUrlLogic.Result result, String url) {
                if (result == ShortUrlLogic.Result.SUCCESS) {
                    HiAppActivity$20.this.this$0.onQrCodeGet(url);
                } else {
                    // On any other result the scan is dropped, and only the raw scanned text and
                    // the result are logged.
                    LogUtil.e("ShortUrlLogic", "换地址失败 ret: " + ret + " result: " + result);
                }
            }
        });
    }
}
