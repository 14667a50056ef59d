/*
 * Sends QR tasks to a separately loaded plugin and hands its answers back. The tasks are encoding
 * text into a bitmap, decoding a bitmap or a file path, and opening a scanner screen with or
 * without a result. Each request builds a string argument, mostly hand-written JSON, and calls
 * HiPluginAPIManager.invokePlugin with "com.baidu.hi.qr", a method name and the shared
 * mInvokeCallback. Request methods store their QrResultCallback in one field, and mInvokeCallback
 * delivers the next result code to it and clears it, so a newer request replaces any older pending
 * callback. The QrService methods adapt typed caller callbacks onto this path.
 */
package com.baidu.hi.qr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.hi.openapis.caller.QrBitmapResult;
import com.baidu.hi.openapis.caller.QrScanBitmapResult;
import com.baidu.hi.openapis.caller.QrService;
import com.baidu.hi.openapis.model.QrScanResult;
import com.baidu.hi.plugin.HiPluginAPIManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionHelper;
import com.baidu.searchbox.plugin.api.InvokeCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QrPluginClient implements QrService {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile QrPluginClient instance = null;
    /**
     * Result codes matched in mInvokeCallback; each one picks how the result string is turned into
     * the value handed to the callback.
     */
    private final int ENCODE_RESULT_CODE = 1000;
    private final int DECODE_RESULT_CODE = 1001;
    private final int WAIT_RESULT_CODE = 1002;


    /**
     * Single pending callback shared by all requests. The request methods set it, and
     * mInvokeCallback clears it after one delivery.
     */
    private QrResultCallback callback;
    public interface QrResultCallback {
        void onComplete(Object result);
    }

    public QrPluginClient() {
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static QrPluginClient getInstance() {
        if (instance == null) {
            synchronized (QrPluginClient.class) {
                if (instance == null) {
                    instance = new QrPluginClient();
                }
            }
        }
        return instance;
    }

    public void encodeAsBitmap(Context context, String contents, int dimension, float scaleInPX, QrResultCallback callback) throws Exception {
        LogUtil.APSD("QrInterface", "encodeAsBitmap");
        this.callback = callback;
        // JSONObject.quote escapes the content, while dimension and scale are sent as quoted
        // strings. For contents a"b, dimension 300 and scale 2.0 the argument is
        // {"content":"a\"b","dimension":"300","scale":"2.0"}.
        String param = "{\"content\":" + JSONObject.quote(contents) + ",\"dimension\":\"" + dimension + "\",\"scale\":\"" + scaleInPX + "\"}";
        HiPluginAPIManager.getInstance().invokePlugin(context, "com.baidu.hi.qr", "encodeAsBitmap", "", param, null, mInvokeCallback, null, 0, null);
    }

    public void scanBitmap(Context context, Bitmap bitmap, QrResultCallback callback) {
        LogUtil.APSD("QrInterface", "getQrScanResult");
        this.callback = callback;
        // A null bitmap gives a null base64 string, which is passed on to the plugin as is.
        String base64 = bitmapToBase64(bitmap);
        HiPluginAPIManager.getInstance().invokePlugin(context, "com.baidu.hi.qr", "getQrScanResult", "", base64, null, mInvokeCallback, null, 0, null);
    }

    public void scanPath(Context context, String filePath, QrResultCallback callback) {
        LogUtil.APSD("QrInterface", "getQrScanByPath");
        this.callback = callback;
        // The path is sent as the raw argument, not wrapped in JSON.
        HiPluginAPIManager.getInstance().invokePlugin(context, "com.baidu.hi.qr", "getQrScanByPath", "", filePath, null, mInvokeCallback, null, 0, null);
    }

    public void startCaptureWithPermission(final Context context) {
        // Casts to Activity below, so a context that passes isValidContext but is not an Activity
        // returns here.
        if (context == null || !(PermissionHelper.isValidContext(context) && context instanceof Activity)) {
            return;
        }
        // Asks for camera permission first. The capture screen opens only after the permission is
        // granted; on denial nothing happens and no callback runs.
        PermissionHelper.PermissionRequest.with((Activity) context)
                .addCamera()
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissions, Object[] extras) {
                        startCaptureActivity(context);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissions, Object[] extras, boolean[] permissionResults) {

                    }
                }).request();

    }

    /**
     * Leaves the callback field unchanged, so a callback still pending from an earlier request
     * stays in place.
     */
    private void startCaptureActivity(Context context) {

        LogUtil.APSD("QrInterface", "startActivity");
        // Animation resource ids are sent as decimal strings in the JSON, together with
        // isAutoFinish as "true".
        int enterAnim = R.anim.act_start_in_from_right;
        int exitAnim = R.anim.act_start_out_to_left;
        int enterAnimFinish = R.anim.act_finish_in_from_left;
        int exitAnimFinish = R.anim.act_finish_out_to_right;
        boolean isAutoFinish = true;

        String param = "{\"enterAnim\":\"" + enterAnim + "\",\"exitAnim\":\"" + exitAnim
                + "\",\"enterAnimFinish\":\"" + enterAnimFinish + "\",\"exitAnimFinish\":\"" + exitAnimFinish
                + "\",\"isAutoFinish\":\"" + isAutoFinish + "\"}";
        HiPluginAPIManager.getInstance().invokePlugin(context, "com.baidu.hi.qr", "startCaptureActivity", "", param, null, mInvokeCallback, null, 0, null);
    }

    /**
     * Uses the same permission gate as startCaptureWithPermission. The callback is stored only
     * after the permission is granted, so a denied request never calls it and keeps any earlier
     * pending callback.
     */
    public void startCaptureForResultWithPermission(final Context context, final int requestCode, final QrResultCallback callback) {
        if (context == null || !(PermissionHelper.isValidContext(context) && context instanceof Activity)) {
            return;
        }
        PermissionHelper.PermissionRequest.with((Activity) context)
                .addCamera()
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissions, Object[] extras) {
                        startCaptureForResult(context, requestCode, callback);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissions, Object[] extras, boolean[] permissionResults) {

                    }
                }).request();
    }

    public void startCaptureForResult(Context context, int requestCode, QrResultCallback callback) {
        LogUtil.APSD("QrInterface", "startActivityForResult");
        int enterAnim = R.anim.act_start_in_from_right;
        int exitAnim = R.anim.act_start_out_to_left;
        int enterAnimFinish = R.anim.act_finish_in_from_left;
        int exitAnimFinish = R.anim.act_finish_out_to_right;
        boolean isAutoFinish = true;

        String param = "{\"requestCode\":\"" + requestCode + "\",\"enterAnim\":\"" + enterAnim + "\",\"exitAnim\":\"" + exitAnim
                + "\",\"enterAnimFinish\":\"" + enterAnimFinish + "\",\"exitAnimFinish\":\"" + exitAnimFinish
                + "\",\"isAutoFinish\":\"" + isAutoFinish + "\"}";
        // Stored just before the invoke so that the result of this launch reaches this callback.
        this.callback = callback;

        HiPluginAPIManager.getInstance().invokePlugin(context, "com.baidu.hi.qr", "startCaptureActivityForResult", "", param, null, mInvokeCallback, null, 0, null);
    }

    @Override
    public void startQrScanActivity(Context context) {
        startCaptureWithPermission(context);
    }

    @Override
    public void startQrScanActivityForResult(Context context, com.baidu.hi.openapis.caller.QrScanResult callback) {
        // Passes request code 0 and casts the delivered Object to String for the caller.
        startCaptureForResultWithPermission(context, 0, result -> callback.onResult((String) result));
    }

    @Override
    public void encodeAsBitmap(Context context, String content, int size, float ratio, QrBitmapResult callback) {
        try {
            // The cast picks the QrResultCallback overload, and the lambda casts the delivered
            // Object to Bitmap. If building the request or invoking the plugin throws, the
            // exception is only logged and the caller's callback is never called.
            encodeAsBitmap(context, content, size, ratio, (QrResultCallback) result -> callback.onResult((Bitmap) result));
        } catch (Exception e) {
            LogUtil.e("QrInterface", "encodeAsBitmap", e);
        }
    }

    @Override
    public void getQrScanByPath(Context context, String path, QrScanBitmapResult callback) {
        // Casts the delivered Object to QrScanResult, which is null when the plugin's answer was
        // empty or not valid JSON.
        scanPath(context, path, result -> callback.onResult((QrScanResult) result));
    }

    @Override
    public void getQrScanResult(Context context, Bitmap bitmap, QrScanBitmapResult callback) {
        scanBitmap(context, bitmap, result -> callback.onResult((QrScanResult) result));
    }

    private InvokeCallback mInvokeCallback = new InvokeCallback() {
        @Override
        public void onResult(int code, String result) {

            String status;
            // Codes 0 to -4 only set a status for the log line below. They leave the pending
            // callback in place, so a later result code can still reach it.
            switch (code) {
                case 0:
                    // 调用成功
                    status = "STATUS_CODE_SUCCESS";
                    break;
                case -1:
                    // 不支持本接口
                    status = "STATUS_CODE_NOT_SUPPORT";
                    break;
                case -2:
                    // 插件没有安装
                    status = "STATUS_CODE_NOT_INSTALL";
                    break;
                case -3:
                    // 插件加载失败
                    status = "STATUS_CODE_LOAD_CLASS_ERROR";
                    break;
                case -4:
                    // 操作被拦截
                    status = "STATUS_CODE_INTERCEPT";
                    break;
                // The result holds base64 image data, which is decoded to a Bitmap before
                // delivery.
                case ENCODE_RESULT_CODE:
                    if (callback != null) {
                        callback.onComplete(base64ToBitmap(result));
                        // Cleared after delivery so this path calls a stored callback at most
                        // once.
                        callback = null;
                    }
                    status = "RESULT_FOR_ENCODE_TO_BITMAP";
                    break;
                // The raw result string is handed on unchanged.
                case WAIT_RESULT_CODE:
                    if (callback != null) {
                        callback.onComplete(result);
                        callback = null;
                    }
                    status = "RESULT_FOR_WAITING_RESULT";
                    break;
                case DECODE_RESULT_CODE:
                    if (callback != null) {
                        QrScanResult qrScanResult = null;
                        // Expects JSON with string fields type and displayResult; an empty result
                        // or a JSONException delivers null. For {"type":"1","displayResult":"abc"}
                        // the callback gets type 1 and displayResult abc.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int type = Integer.valueOf(jsonObject.getString("type"));
                                String displayResult = jsonObject.getString("displayResult");
                                qrScanResult = new QrScanResult();
                                qrScanResult.type = type;
                                qrScanResult.displayResult = displayResult;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onComplete(qrScanResult);
                        callback = null;
                    }
                    status = "RESULT_FOR_DECODE_BITMAP";
                    break;
                default:
                    // 其它情况
                    status = "unknown";
                    break;
            }
            // Every code, including unknown ones, is logged with its raw result.
            LogUtil.APSD("QrInterface", "InvokeCallback.onResult: " + code + " status: " + status + " info: " + result);
        }
    };

    private static Bitmap base64ToBitmap(String base64) {
        // Decodes the base64 text into bytes and then into a Bitmap. BitmapFactory returns null
        // when the bytes are not an image it can read.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value 100 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                // Closing a ByteArrayOutputStream keeps its buffer, so toByteArray still works
                // after close. The second flush and close in finally have no further effect.
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null when the bitmap is null or when writing the stream throws.
        return result;
    }
}
