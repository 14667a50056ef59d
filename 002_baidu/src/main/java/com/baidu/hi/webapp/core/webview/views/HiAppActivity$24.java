/*
 * Builds a PicInfo for the activity's agentId, from the file named webAppUploadFileName under
 * Constant.UPLOAD_PIC_DIR, honouring needThumb and needOriginal, and posts it as a one-element
 * list in a PicJsUploadResultEvent.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.event.PicJsUploadResultEvent;
import com.baidu.hi.entity.PicInfo;
import com.baidu.hi.logic.PicUploadLogic;

import java.util.ArrayList;
import java.util.List;

class HiAppActivity$24 implements Runnable {
    final HiAppActivity this$0;

    HiAppActivity$24(HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void run() {
        // The activity fields are read when run() executes, not when this Runnable is created, so
        // changes made before it runs are picked up.
        PicInfo picInfo = PicUploadLogic.getInstance().createPicInfo(this.this$0.agentId, Constant.UPLOAD_PIC_DIR + this.this$0.webAppUploadFileName, this.this$0.needThumb, this.this$0.needOriginal);
        List picInfos = new ArrayList();
        picInfos.add(picInfo);
        HiApplication.getInstance().postEvent(new PicJsUploadResultEvent(1, picInfos));
    }
}
