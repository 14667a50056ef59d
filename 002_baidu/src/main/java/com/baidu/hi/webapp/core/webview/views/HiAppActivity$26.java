/*
 * Permission callback for opening the camera. It calls openCameraFailed on denial, and also when
 * permission is granted but ImageUtil reports no usable camera. Otherwise CameraLogic opens the
 * camera with val$filePath, and the activity is passed along as well.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.logic.CameraLogic;
import com.baidu.hi.utils.ImageUtil;
import com.baidu.hi.utils.permission.PermissionCallback;

import java.util.List;

class HiAppActivity$26 implements PermissionCallback {
    final String val$filePath;
    final HiAppActivity this$0;

    HiAppActivity$26(HiAppActivity activity, String filePath) {
        this.this$0 = activity;
        this.val$filePath = filePath;
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permissions, Object[] args, boolean[] neverAskAgain) {
        this.this$0.openCameraFailed();
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions, Object[] args) {
        if (ImageUtil.isCameraAvailable(this.this$0.getActivity())) {
            CameraLogic.getInstance(this.this$0).openCamera(this.val$filePath, this.this$0);
            // The early return limits the failure call below to the no-camera case.
            return;
        }
        this.this$0.openCameraFailed();
    }
}
