/*
 * Runs one group file download that reports through an AgentIdHolder.DownloadListener instead of
 * JS callbacks. It marks the task running (status 2), resumes from the current file length by
 * asking the outer holder for range headers, and passes HttpClientMgr the target directory and
 * file name, split at the last '/'. The anonymous DownloadListener3 sets the task size from
 * Content-Range and updates progress, offset and speed on each whole-percent step. On finish, it
 * compares the file length with the expected size to choose success, cancel or failure.
 */
package com.baidu.hi.logic;

import com.baidu.hi.group.bean.GroupAppFileEntity;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.DownloadListener3;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.net.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

class AgentIdHolder$11 implements Runnable {
    final AgentIdHolder outer;
    final GroupAppFileEntity task;
    final AgentIdHolder.DownloadListener statusCallback;

    AgentIdHolder$11(final AgentIdHolder agent, final GroupAppFileEntity task, final AgentIdHolder.DownloadListener statusCallback) {
        this.outer = agent;
        this.task = task;
        this.statusCallback = statusCallback;
    }

    @Override
    public void run() {
        // Status 2 must be set before the transfer because onProgress ignores updates unless the
        // status is still 2. A task switched to 3 stops reporting and is treated as cancelled in
        // onFinish.
        task.setStatus(2);
        final Map<String, Object> params = new HashMap<String, Object>();
        final File file = new File(task.getFileStaticPath());
        FileUtil3.prepareFile(task.getFileStaticPath());
        // These are the bytes already on disk; progress and offset add them to the position
        // reported for the current request.
        final long startLength = file.length();
        final int index = task.getFileStaticPath().lastIndexOf('/');
        HttpClientMgr.getInstance().download(task.getUrl(), task.getFileStaticPath().substring(0, index + 1), task.getFileStaticPath().substring(index + 1),
            outer.getRangeHeaders(task.getUrl(), file.length()),
            new DownloadListener3() {
                // Speed state: the byte position and wall-clock second of the last report, plus
                // the last multiple of 5 percent that was logged.
                long lastBytes = 0l;
                int lastPercent = 0;
                int lastSecond;
                int currentSecond;
                final Calendar calendar = Calendar.getInstance();
                int speed;

                {
                    lastSecond = calendar.get(Calendar.SECOND);
                    speed = 0;
                }

                @Override
                public void onFailure(final int httpcode, final HttpHeader[] headers, final String response) {
                    LogUtil.e("HttpFileDownloadLogic", "FileNotFoundException:下载失败: code = " + httpcode + "; msg = " + response);
                    // Code -2 leaves the status unchanged; any other code marks the task failed
                    // (4).
                    if (httpcode != -2) {
                        task.setStatus(4);
                    }
                }

                @Override
                public void setProxy(final Proxy p) {

                }

                @Override
                public boolean accept(Response response) {
                    String headerRange = response.header("Content-Range");
                    if (headerRange != null) {
                        // The total size is the text after '/', so "bytes 100-999/1000" gives
                        // 1000. Without the header, the size already on the task is kept.
                        String total = headerRange.substring(headerRange.indexOf("/") + 1);
                        LogUtil.d("HttpFileDownloadLogic", "response code: " + response.code() + ":" + total);
                        task.setSize(Long.valueOf(total));
                    }
                    // The listener receives the task once the response is accepted, now carrying
                    // the updated size.
                    statusCallback.onUpdate(task);
                    LogUtil.d("HttpFileDownloadLogic", "下载打开链接,准备下载");
                    return true;
                }

                @Override
                public void onRedirect(final String s) {
                }

                @Override
                public void onSuccess(final int httpcode, final HttpHeader[] arg1, final String content) {
                }

                @Override
                public void onProgress(final long pos, final long total) {
                    if (task.getStatus() != 2) {
                        return;
                    }
                    // Percent counts from the start of the file, not from the start of this
                    // request. With 400 bytes on disk, pos 100 and size 1000, it comes to 50.
                    int percent = (int) (((double) startLength + (double) pos) * 100 / task.getSize());
                    // The previous fraction is turned back into whole percent. A report goes out
                    // only when percent rises by at least 1 and stays at most 100.
                    final float oldpercent = Math.round(task.getProcess() * 100);
                    task.setProcess(percent / 100f);
                    task.setOffset(startLength + pos);
                    if ((percent - oldpercent >= 1) && (percent < 101)) {
                        LogUtil.d("HttpFileDownloadLogic", task.getFilePath() + " downloading: " + task.getProcess());
                        params.put("taskID", task.getTaskId());
                        params.put("progress", task.getProcess());
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        currentSecond = calendar.get(Calendar.SECOND);
                        // bytes per second since the last report
                        if (currentSecond - lastSecond > 0) {
                            speed = ((int) (pos - lastBytes)) / (currentSecond - lastSecond);
                        }
                        // Handles the minute wrap from 59 to 0, where the difference is negative,
                        // by taking the bytes since the last report as one second's worth. Other
                        // negative or zero gaps keep the previous speed.
                        if (currentSecond == 0 && lastSecond == 59) {
                            speed = (int) (pos - lastBytes);
                        }
                        lastBytes = pos;
                        params.put("speed", speed);
                        statusCallback.onUpdate(task);
                        lastSecond = currentSecond;
                    }
                    // Each new multiple of 5 is logged once; here it only re-sets status 2, with
                    // no database write.
                    if (percent % 5 == 0) {
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            task.setStatus(2);
                            LogUtil.d("HttpFileDownloadLogic", "进度达到5的倍数，更新数据库: " + task.toString());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Completion is judged by file length against the expected size, not by the
                    // HTTP result. Equal lengths mean success (1). Otherwise, status 3 means
                    // cancelled and the partial file is kept, while anything else marks failure
                    // (4) and deletes the partial file.
                    if (file.length() == task.getSize()) {
                        task.setStatus(1);
                        LogUtil.d("HttpFileDownloadLogic", "下载完成，更新数据库: " + task.toString());
                        statusCallback.onSuccess(task);
                    } else {
                        if (task.getStatus() == 3) {
                            statusCallback.onCancel(task);
                            return;
                        }
                        task.setStatus(4);
                        LogUtil.d("HttpFileDownloadLogic", "下载失败");
                        if (file.exists()) {
                            file.delete();
                        }
                        statusCallback.onFailure(task);
                    }
                }
            });
    }
}
