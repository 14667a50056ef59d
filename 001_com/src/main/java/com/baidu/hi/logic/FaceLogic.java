/*
 * Runs face detection on an image file through a separately installed plugin and reports the
 * result to a caller's DetectCallback. detectFace first asks for the default permissions; only
 * once they are granted does it store the file path and callback and invoke the plugin with
 * mInvokeCallback. That callback hands success info or a numeric cancel code to the stored
 * callback, and on a not-installed status starts installPlugin. When the install succeeds,
 * detectFace is run again with the stored path and callback. The singleton and static context are
 * shared by every caller, so a later granted request replaces the pending path and callback of an
 * earlier one.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.plugin.HiPluginAPIManager;
import com.baidu.hi.plugin.HiPluginDownloadManager;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionHelper.PermissionRequest;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.plugin.api.InvokeCallback;

import java.util.List;

public class FaceLogic {
    private static volatile FaceLogic instance;

    /**
     * Replaced on every getInstance call; used for the plugin call, the installer and toasts.
     */
    static Context context;

    private final String packageName = "com.baidu.hi.face";

    /**
     * Set only after permission is granted, so installPlugin retries the last request that
     * actually reached the plugin.
     */
    String pendingFilePath;

    DetectCallback callback;

    private FaceLogic() {
        super();
    }

    public static FaceLogic getInstance(final Context context) {
        if (instance == null) {
            synchronized (FaceLogic.class) {
                if (instance == null) {
                    instance = new FaceLogic();
                }
            }
        }
        FaceLogic.context = context;
        return instance;
    }

    /**
     * Status 0 passes the plugin's result text to the stored callback, and -102 passes a parsed
     * error code. Other statuses are only logged, apart from -2, which starts an install.
     */
    final InvokeCallback mInvokeCallback = new InvokeCallback() {

        @Override
        public void onResult(int status, String resInfo) {
            String statusDesc = "unknown";
            switch (status) {
                case 0:
                    statusDesc = "STATUS_CODE_SUCCESS";
                    if (callback != null) {
                        callback.onDetectSuccess(resInfo);
                    }
                    break;

                case -4:
                    statusDesc = "STATUS_CODE_INTERCEPT";
                    break;

                case -3:
                    statusDesc = "STATUS_CODE_LOAD_CLASS_ERROR";
                    break;

                case -2:
                    statusDesc = "STATUS_CODE_NOT_INSTALL";
                    installPlugin();
                    break;

                case -1:
                    statusDesc = "STATUS_CODE_NOT_SUPPORT";
                    break;

                case -101:
                    statusDesc = "JSON DATA ERROR";
                    break;

                case -102:
                    statusDesc = "STATUS_OPERATE_CANCEL_ERROR";
                    if (callback != null) {
                        // the info carries the numeric error code
                        callback.onDetectFail(Integer.valueOf(resInfo));
                    }
                    break;

                default:
                    break;
            }
            LogUtil.D("FaceLogic",
                    "InvokeCallback.onResult: " + status + " status: " + statusDesc +
                            " info: " + resInfo);
        }
    };

    /**
     * On result 1 the detection is retried with the stored path and callback, but only if the
     * installed package is this one. Results 2 and 3 only show a toast.
     */
    void installPlugin() {
        HiPluginDownloadManager.getInstance(context).addStateChangeListener(packageName,
                context.getString(R.string.plugin_face), false);

        HiPluginAPIManager.getInstance().startInstall(context, packageName, new PluginInstallCallback() {

            @Override
            public void onResult(final String packageName, int installResult, String installResultString) {
                LogUtil.D("FaceLogic", "-----installCallback----" + installResult);

                switch (installResult) {
                    case 1:
                        showToast(com.baidu.hi.plugin.R.string.aps_center_plugin_update_to_latest);
                        if (packageName.equals(FaceLogic.this.packageName)) {
                            detectFace(pendingFilePath, callback);
                        }
                        break;
                    case 2:
                        showToast(R.string.plugin_install_failed);
                        break;
                    case 3:
                        showToast(R.string.plugin_need_restart);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Uses the context when it is an Activity and otherwise the top activity for the permission
     * prompt. If permission is denied, neither the plugin nor the callback is called.
     */
    public void detectFace(final String filePath, final DetectCallback callback) {
        Activity activity;
        if(context instanceof Activity){
            activity = (Activity)context;
        }else{
            activity = BaseBridgeActivity.getTopActivity();
        }

        PermissionRequest.with(activity).defaultPermissions().callback(new PermissionCallback() {
            @Override
            public void onPermissionGranted(int mRequestCode, List<String> mPerList, Object[] object) {
                pendingFilePath = filePath;
                FaceLogic.this.callback = callback;
                HiPluginImpl.getInstance().detectFace(context,
                        filePath, mInvokeCallback);
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] o, boolean[] doNotShowRationaleFlag) {

            }
        }).showRationale(true).request();
    }

    /**
     * Implemented by the caller of detectFace; exactly one of the two methods is called, and only
     * for status 0 or -102.
     */
    public interface DetectCallback {
        public void onDetectSuccess(String rst);

        public void onDetectFail(int errorCode);
    }


    /**
     * Runs on the main thread and reads the static context when the toast is shown.
     */
    void showToast(final int id) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
