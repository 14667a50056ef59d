/*
 * Relays the end of an upload to the page. The optional fileID, fid and fmd5 entries are copied
 * only when their keys exist, with fid and fmd5 passed as untyped values. taskID, code and error
 * are copied unconditionally. The result is logged and passed to the JBCallback.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiValueCallback;

import java.util.Map;

/**
 * 上传完成回调
 */
final class UploadCompleteCallback implements HiValueCallback<Map<String, Object>> {

    /**
     * owner.
     */
    private final NativeFileModule owner;

    /**
     * 结果回调
     */
    private final JBCallback completionCallBack;

    /**
     * constructor.
     *
     * @param owner
     * @param tempComplete
     */
    UploadCompleteCallback(final NativeFileModule owner, final JBCallback tempComplete) {
        this.owner = owner;
        completionCallBack = tempComplete;
    }

    /**
     * @param input 参数
     */
    @Override
    public void call(Map<String, Object> input) {
        JSONObject result = new JSONObject();
        // A null map sends nothing at all, unlike DownloadCompleteCallback, which still sends an
        // empty object.
        if (input != null) {

            if (input.containsKey("fileID")) {
                String fileID = (String) input.get("fileID");
                result.put("fileID", fileID);
            }

            if (input.containsKey("fid")) {
                Object fid = input.get("fid");
                result.put("fid", fid);
            }

            if (input.containsKey("fmd5")) {
                Object fmd5 = input.get("fmd5");
                result.put("fmd5", fmd5);
            }

            String taskID = (String) input.get("taskID");
            // "code" must hold an Integer for the unboxing. Because of the containsKey checks
            // above, absent optional keys stay out of the JSON entirely, whereas an absent taskID
            // or error is stored as null.
            int code = (int) input.get("code");
            String error = (String) input.get("error");
            result.put("taskID", taskID);
            result.put("code", code);
            result.put("error", error);
            if (completionCallBack != null) {
                LogUtil.d("NativeFileModule", "upload complete: " + result.toString());
                completionCallBack.apply(result);
            }
        }
    }
}
