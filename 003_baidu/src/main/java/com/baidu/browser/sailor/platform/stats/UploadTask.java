/*
 * Sends an encoded payload to the statistics server with an HTTP POST, off the caller's thread.
 * uploadAsync posts an UploadRunnable to the calling thread's looper, and that runnable calls
 * executeCompat to start this task. doInBackground hands the parameters to doUpload, which unpacks
 * method 1 and calls upload. The response code is only logged and every exception is caught, so a
 * failed send loses its payload without a retry.
 */
package com.baidu.browser.sailor.platform.stats;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.browser.core.async.AsyncTask;
import com.baidu.browser.core.util.BdLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadTask extends AsyncTask {

    protected UploadTask() {
        // empty
    }
	
    /**
     * 获取上传信息的服务器地址
     */
    private String getUploadUrl() {
        return "https://upload.vendor.example/kw?r_en=true&type=";
    }
    
    /**
     * 上传
     */
    private void upload(byte[] records, String type) {

        BdLog.d("BdSailorMonitorEngine", "sendStatisticsDataToServer records= " + records);
        String uploadUrl = getUploadUrl();
        if (TextUtils.isEmpty(uploadUrl)) {
            return;
        }
        // type is appended to the URL as the value of the trailing type= parameter, so type
        // sailor_monitor ends the URL in type=sailor_monitor.
        uploadUrl = uploadUrl + type;
        BdLog.d("BdSailorMonitorEngine", "sendDataToServer uploadUrl= " + uploadUrl);
        try {
            URL url = new URL(uploadUrl);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            uc.setUseCaches(false);  
            uc.setDoOutput(true);  
            uc.setRequestMethod("POST");
            uc.setRequestProperty("Connection", "Keep-Alive");  
            uc.setRequestProperty("Cache-Control", "no-cache");
            OutputStream os = uc.getOutputStream();
            os.write(records);
            os.flush();
            // Writing the body sends the request, and getResponseCode waits for the server's
            // reply, which is only logged.
            int responseCode = uc.getResponseCode();
            BdLog.d("BdSailorMonitorEngine", "upload response : " + responseCode);
        } catch (Exception e) {
            BdLog.d("BdSailorMonitorEngine", "upload error " + e);
        }
    }
    
    public void uploadAsync(final byte[] content, final String type) {
        // Uses the caller's looper, so the caller must run on a thread with a looper; the task
        // starts when that looper next processes the posted runnable.
        Looper loop = Looper.myLooper();
        Handler handler = new Handler(loop);
        Runnable runnable = new UploadRunnable(this, content, type);
        handler.post(runnable);
    }

    @SuppressLint("NewApi")
    public void executeCompat(Object... params) {
        try {
            // Up to API level 10 the task starts with execute; later versions call
            // executeOnExecutor with THREAD_POOL_EXECUTOR.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                execute(params);
            } else {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected String doUpload(Object... params) {
        try {
            // params[0] selects the method and only 1, upload, is handled. A wrong parameter type
            // is caught and printed, and the result is always null.
            int method = (Integer)params[0];
            switch (method) {
                case 1: {
                    byte[] content = (byte[])params[1];
                    String type = (String)params[2];
                    BdLog.d("BdSailorMonitorEngine", "doInBackground upload content : " + content);
                    upload(content, type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return doUpload(params);
    }

}
