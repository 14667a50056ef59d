/*
 * Turns base64 image data from the page into a picture upload. The string is decoded to bytes,
 * then to a Bitmap, then to a PicInfo for the activity's agentId. That PicInfo is registered with
 * PicUploadLogic, prepared and uploaded by its key. If any step yields null, the page gets a
 * PicJsUploadStatusChangeEvent holding one PicInfo with status -8. Null or empty input does
 * nothing and posts no event.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.event.PicJsUploadStatusChangeEvent;
import com.baidu.hi.entity.PicInfo;
import com.baidu.hi.logic.PicUploadLogic;

import java.util.ArrayList;
import java.util.List;

class HiAppActivity$27 implements Runnable {
    final HiAppActivity this$0;
    final String val$base64Data;

    HiAppActivity$27(HiAppActivity activity, String base64Data) {
        this.this$0 = activity;
        this.val$base64Data = base64Data;
    }

    @Override
    public void run() {
        if ((this.val$base64Data != null) && (!this.val$base64Data.isEmpty())) {
            byte[] bytes;
            // Malformed base64 makes decode throw IllegalArgumentException; catching it sets bytes
            // to null so the failure branch below reports it.
            try {
                bytes = Base64.decode(this.val$base64Data, 2);
            } catch (IllegalArgumentException e) {
                bytes = null;
            }
            // BitmapFactory returns null for bytes that are not a decodable image, and that null
            // bitmap is still passed to createPicInfoFromBitmap.
            Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            PicInfo picInfo = bytes == null ? null : PicUploadLogic.getInstance().createPicInfoFromBitmap(this.this$0.agentId, bitmap, false, true);
            // A null picInfo covers both a decode failure and createPicInfoFromBitmap returning
            // null.
            if (picInfo == null) {
                // report a failed upload to the page
                PicInfo failedPicInfo = new PicInfo("");
                failedPicInfo.setStatus(-8);
                List failedPicInfos = new ArrayList();
                failedPicInfos.add(failedPicInfo);
                HiApplication.getInstance().postEvent(new PicJsUploadStatusChangeEvent(failedPicInfos));
                return;
            }
            List picKeys = new ArrayList();
            picKeys.add(picInfo.getKey());
            // prepareUpload and upload receive only the key list, so the PicInfo is added to
            // PicUploadLogic first.
            PicUploadLogic.getInstance().addPicInfo(picInfo);
            PicUploadLogic.getInstance().prepareUpload(picKeys);
            PicUploadLogic.getInstance().upload(picKeys);
        }
    }
}
