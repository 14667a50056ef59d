/*
 * Hands the file-chooser callbacks produced by WebChromePresenter back to HiAppActivity by storing
 * them in its fields, so the activity can later deliver the chosen file.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.net.Uri;

import com.baidu.hi.webapp.core.webview.presenters.WebChromePresenter;
import com.baidu.webkit.sdk.ValueCallback;

/**
 * 保存文件选择的回调
 */
class HiAppActivity$1 implements WebChromePresenter.UploadCallback {
    final /* synthetic */ HiAppActivity this$0;

    HiAppActivity$1(final HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        // Single-Uri variant; a new call overwrites any callback stored earlier.
        this.this$0.mUploadMessage = uploadMessage;
    }

    @Override
    public void setUploadMessageFor5(ValueCallback<Uri[]> uploadMessageFor5) {
        this.this$0.mUploadMessageFor5 = uploadMessageFor5;
    }
}
