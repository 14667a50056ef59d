/*
 * Runs one download task. It prepares the target folder and file, gathers the request headers,
 * marks the task DOWNLOADING and hands the transfer to the shared HTTP client with a callback. On
 * success the callback sets DONE. Failures go through error, which picks FAILED or CANCELLED and
 * deletes the partial file. Each state is written to the task's request before the listener hears
 * of it, so a listener reading the request sees the new state.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.downloadmannager;

import android.text.TextUtils;

import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.DownloadListener2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.webkit.sdk.CookieManager;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载任务处理
 */
class DownloadRunnable implements Runnable {
    /**
     * the task belong to the runnable
     */
    final DownloadTask task;
    /**
     * May be null; every notification below checks it before calling.
     */
    final DownloadStateListener listener;

    DownloadRunnable(DownloadTask task, DownloadStateListener l) {
        this.task = task;
        this.listener = l;
    }

    /**
     * 链接出错
     *
     * @param errCode 错误码，-2 表示取消
     * @param errMsg  错误信息
     */
    void error(int errCode, String errMsg) {
        // Any code other than -2 ends as FAILED, for example -100 from the local folder and file
        // checks or an HTTP status such as 404; only -2 gives CANCELLED.
        DownloadTaskState state = DownloadTaskState.FAILED;

        if (errCode == -2) {
            state = DownloadTaskState.CANCELLED;
        }

        task.getRequest().setState(state); //更新状态
        if (listener != null) {
            listener.onStateChanged(task, state);
        }


        //下载出错误，执行回滚
        File df = new File(new File(task.getRequest().getDir()), task.getRequest().getFilename());
        // Removes whatever was written to dir/filename so a failed or cancelled task leaves no
        // partial file; a failed delete is silent, and only a successful one is logged.
        if (df.exists()) {
            if (df.delete()) {
                LogUtil.d("FileDownloadRunnable", "[下载出错] 回滚文件状态; errCode: " + errCode + "; errMsg: " + errMsg);
            }
        }

    }

    @Override
    public void run() {
        String oneUrl = task.getRequest().getUrl();

        File downloadFile = new File(task.getRequest().getDir());
        if (!downloadFile.exists()) {
            // mkdirs also creates missing parent folders; if it fails, the task ends as FAILED
            // before any network work starts.
            if (!downloadFile.mkdirs()) {
                error(-100, "Failed to create download dir");
                return;
            }
        }

        File file = new File(downloadFile, task.getRequest().getFilename());
        // Any older copy is removed first so the download starts from an empty target; if it
        // cannot be deleted, the task ends as FAILED without downloading.
        if (file.exists()) {
            if (!file.delete()) {
                error(-100, "Failed to delete file that already exists");
                return;
            }
        }

        List<HttpHeader> header = new ArrayList<>();
        //设置userAgent
        header.add(new HttpHeader("User-Agent", ToastUtil.getUserAgent()));

        //设置webkit cookie
        String webKitcookie = CookieManager.getInstance().getCookie(oneUrl);
        // Cookies the web view holds for this URL are sent too, so the download goes out with the
        // page's cookies; an empty or null cookie string adds no header.
        if (!TextUtils.isEmpty(webKitcookie)) {
            header.add(new HttpHeader("Cookie", webKitcookie));
        }

        //设置头部
        Map<String, String> headers = task.getRequest().getHeaders();
        // Request-specific headers are appended after the defaults rather than replacing them; a
        // null map adds nothing.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                header.add(new HttpHeader(entry.getKey(), entry.getValue()));
            }
        }

        task.getRequest().setState(DownloadTaskState.DOWNLOADING); //更新状态

        if (listener != null) {
            listener.onStateChanged(task, DownloadTaskState.DOWNLOADING);
        }

        HttpClientMgr.getInstance().download(oneUrl, task.getRequest().getDir(), task.getRequest().getFilename(), header.toArray(new HttpHeader[0]), new DownloadListener2() {
            @Override
            public void setProxy(Proxy proxy) {

            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onFailure(int statusCode, HttpHeader[] headers, String errorMessage) {

                // The HTTP status code is passed on unchanged as the error code, so it alone
                // decides between FAILED and CANCELLED.
                error(statusCode, errorMessage);
            }

            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, String resultData) {
                LogUtil.d("FileDownloadRunnable", "[下载成功] 文件下载完毕 " + resultData);
                task.getRequest().setState(DownloadTaskState.DONE); //更新状态
                if (listener != null) {
                    listener.onStateChanged(task, DownloadTaskState.DONE);
                }
            }

            @Override
            public void onRedirect(String cookie) {

            }
        });
    }
}
