/*
 * Exposes a face-detection call to web pages. A detect call stores its bridge callback in a shared
 * volatile slot and, on the first call, registers a single listener with the picture upload
 * manager. When an upload succeeds, the listener takes the waiting callback, registers it for
 * upload-status events, starts face detection with the sender id and the page's data, and reports
 * success. An upload error fails the callback with the error text instead.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.PicUploadManager;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

public class NativeFaceModule extends HiModule {
    /**
     * Callback of the latest detect call still waiting for an upload result; volatile so writes
     * are visible across threads.
     */
    private volatile BridgeCallHelper pendingUploadCallback;
    /**
     * Non-null once registered with the upload manager, so later detect calls only replace the
     * pending callback.
     */
    private UpLoadListener uploadListener;
    /**
     * 人脸识别扩展
     * @param data jsbridge 参数
     */
    @JSBridgeMethod
    public void detect(JBMap data) {
        final BridgeCallHelper jsCallbackWrapper = new BridgeCallHelper(data);
        long mPhoneNum = -1L;
        if (mPhoneNum > 0) {
            registerJsFunction("LISTENER_UPLOAD_STATUS", jsCallbackWrapper);
            getWebSupport().detectFace(mPhoneNum, jsCallbackWrapper.getDataString());
            jsCallbackWrapper.success(new Object[] {"success"});
        } else {
            // A newer call overwrites an earlier waiting callback, which then receives no answer.
            pendingUploadCallback = jsCallbackWrapper;
            // Returning here keeps a duplicate listener from being added to the manager.
            if (uploadListener != null) {
                return;
            }
            uploadListener = new UpLoadListener() {
                @Override
                public void onUpLoadBegun(long senderId, String to, SenderType type) {

                }

                @Override
                public void onUpLoadProgress(long senderId, String to, SenderType type, long size, long done) {

                }

                @Override
                public void onUpLoadSuccess(long senderId, String to, SenderType type, long size, String serverAddr) {
                    // Read into a local so the null check and the calls below use the same
                    // callback even if detect replaces the field meanwhile.
                    BridgeCallHelper callback = pendingUploadCallback;
                    if (callback == null) {
                        return;
                    }
                    // Cleared before answering so a later upload event without a new detect call
                    // is ignored.
                    pendingUploadCallback = null;
                    registerJsFunction("LISTENER_UPLOAD_STATUS", callback);
                    getWebSupport().detectFace(senderId, callback.getDataString());
                    callback.success(new Object[] {"success"});
                }

                @Override
                public void onUpLoadError(long senderId, String to, SenderType type, int errCode, String error) {
                    BridgeCallHelper callback = pendingUploadCallback;
                    if (callback == null) {
                        return;
                    }
                    pendingUploadCallback = null;
                    callback.fail(new Object[] {error});
                }
            };
            PicUploadManager.getInstance().addListener(uploadListener);
        }

    }

    @Override
    public String[] getMultiModule() {
        // Registered under both names, so pages can reach this module as appnative or as face.
        return new String[] {"appnative", "face"};
    }
}
