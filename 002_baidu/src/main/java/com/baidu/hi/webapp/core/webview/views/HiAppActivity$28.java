/*
 * Reports an upload status to the page without a real picture. It calls updateUploadState(1) on
 * PicUploadLogic, then posts a PicJsUploadStatusChangeEvent whose only entry is a PicInfo built
 * from an empty string, given val$status.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.event.PicJsUploadStatusChangeEvent;
import com.baidu.hi.entity.PicInfo;
import com.baidu.hi.logic.PicUploadLogic;

import java.util.ArrayList;
import java.util.List;

class HiAppActivity$28 implements Runnable {
    final int val$status;
    final HiAppActivity this$0;

    HiAppActivity$28(HiAppActivity activity, int status) {
        this.this$0 = activity;
        this.val$status = status;
    }

    @Override
    public void run() {
        // The state update is made before the event is posted.
        PicUploadLogic.getInstance().updateUploadState(1);
        PicInfo picInfo = new PicInfo("");
        picInfo.setStatus(this.val$status);
        List picInfos = new ArrayList();
        picInfos.add(picInfo);
        HiApplication.getInstance().postEvent(new PicJsUploadStatusChangeEvent(picInfos));
    }
}
