/*
 * Template for one file download: run prepares the target file, measures what is already on disk
 * and starts an HttpClientMgr download whose listener updates the shared GroupFileTask and calls
 * the abstract steps. This class owns the status change on finish: 1 when the file reaches the
 * expected size, otherwise 4 unless the task was cancelled with 3. Progress is ignored until
 * something sets status 2, as StartDownloadTask does before run.
 */
package com.baidu.hi.logic;

import com.baidu.hi.group.bean.GroupFileTask;
import com.baidu.hi.http.DownloadListener3;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.net.Proxy;

import okhttp3.Response;

/**
 * Downloads one web app file task to its static path, resuming from the bytes already on disk,
 * and keeps the task's size, progress and offset up to date. Subclasses say what each step means.
 */
abstract class GroupFileDownload implements Runnable {
    final GroupFileTask task;

    GroupFileDownload(GroupFileTask task) {
        this.task = task;
    }

    /** the percent reached grew by at least one point */
    abstract void onProgress(int percent, long bytes);

    /** the file has its full size */
    abstract void onComplete();

    /** the file fell short: status 3 means cancelled */
    abstract void onShort();

    abstract void onError(int httpcode, String response);

    void onOpened() {
    }

    @Override
    public void run() {
        final File file = new File(task.getFileStaticPath());
        FileUtil3.prepareFile(task.getFileStaticPath());
        // Bytes already on disk; progress adds them to the position within this response.
        final long startLength = file.length();
        // Splits the static path at its last '/' into directory, slash included, and file name; a
        // path with no '/' gives an empty directory and the whole path as the name.
        final int index = task.getFileStaticPath().lastIndexOf('/');
        HttpClientMgr.getInstance().download(task.getUrl(), task.getFileStaticPath().substring(0, index + 1),
                task.getFileStaticPath().substring(index + 1),
                HttpFileDownloadLogic.getInstance().buildRangeHeaders(task.getUrl(), startLength),
                new DownloadListener3() {
                    @Override
                    public void onFailure(int httpcode, HttpHeader[] headers, String response) {
                        LogUtil.e("HttpFileDownloadLogic", "下载失败: code = " + httpcode + "; msg = " + response);
                        onError(httpcode, response);
                    }

                    @Override
                    public void setProxy(Proxy p) {
                    }

                    @Override
                    public void onRedirect(String location) {
                    }

                    @Override
                    public boolean accept(Response response) {
                        String headerRange = response.header("Content-Range");
                        if (headerRange != null && headerRange.length() > 0) {
                            // "bytes 100-199/500": the part after "/" is the full size.
                            task.setSize(Long.valueOf(headerRange.substring(headerRange.indexOf("/") + 1)));
                        }
                        // Without a Content-Range header the size set earlier, such as the one the
                        // task was created with, stays.
                        onOpened();
                        LogUtil.d("HttpFileDownloadLogic", "下载打开链接,准备下载");
                        return true;
                    }

                    @Override
                    public void onSuccess(int httpcode, HttpHeader[] headers, String content) {
                    }

                    @Override
                    public void onProgress(long pos, long total) {
                        if (task.getStatus() != 2) {
                            return;
                        }
                        // Example: 400 bytes on disk, pos 100 and size 1000 give (400 + 100) * 100
                        // / 1000 = 50.
                        int percent = (int) (((double) startLength + (double) pos) * 100 / task.getSize());
                        // Process stores percent / 100, so this recovers the previous percent; a
                        // report fires only when the new one is at least one point higher and not
                        // above 100.
                        float old = task.getProcess() * 100;
                        task.setProcess(percent / 100f);
                        task.setOffset(startLength + pos);
                        if (percent - old >= 1 && percent < 101) {
                            GroupFileDownload.this.onProgress(percent, pos);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Completion is judged by the bytes on disk against the expected size, not
                        // by the response, so a stream that ends early counts as short.
                        if (file.length() == task.getSize()) {
                            task.setStatus(1);
                            LogUtil.d("HttpFileDownloadLogic", "下载完成: " + task.toString());
                            onComplete();
                        } else {
                            // A cancelled task (status 3) keeps its status and its partial file,
                            // which the next run continues from because startLength is the file's
                            // length; any other shortfall becomes status 4 and the file is
                            // deleted.
                            if (task.getStatus() != 3) {
                                task.setStatus(4);
                                LogUtil.d("HttpFileDownloadLogic", "下载失败");
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            onShort();
                        }
                    }
                });
    }
}
