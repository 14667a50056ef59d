/*
 * Runs one queued group file download for the page-facing flow, reporting through
 * outer.notifyResult and JS progress callbacks and then telling finishCallback so the queue can
 * advance. It resumes from the bytes already on disk by passing their count to
 * outer.getRangeHeaders, and splits the stored path at its last '/' into directory and file name
 * for HttpClientMgr. Progress counts only while the task status is 2, and every new multiple of 5
 * percent is saved to GroupAppFileDao with the current offset and progress. On finish, the file
 * length against the expected size picks success, cancel or failure, and resume is passed to every
 * notifyResult call.
 */
package com.baidu.hi.logic;

import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.group.bean.GroupAppFileEntity;
import com.baidu.hi.group.db.GroupAppFileDao;
import com.baidu.hi.http.DownloadListener3;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.File;
import java.net.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

class AgentIdHolder$12 implements Runnable {
    /**
     * Chooses between the RESUME_ and DOWNLODE_ progress callback names, and is passed through to
     * notifyResult.
     */
    final boolean resume;
    /**
     * Invoked at the end of onFinish after whichever result was reported; onFailure does not
     * invoke it.
     */
    final AgentIdHolder.HttpDownloadCallback finishCallback;
    final AgentIdHolder outer;
    final GroupAppFileEntity task;

    AgentIdHolder$12(final AgentIdHolder agent, final GroupAppFileEntity task, final boolean resume, final AgentIdHolder.HttpDownloadCallback finishCallback) {
        this.outer = agent;
        this.task = task;
        this.resume = resume;
        this.finishCallback = finishCallback;
    }

    @Override
    public void run() {
        // The status is not set here, so onProgress reports nothing unless the task is already at
        // 2 when bytes arrive.
        final Map<String, Object> params = new HashMap<String, Object>();
        final File file = new File(task.getFileStaticPath());
        FileUtil3.prepareFile(task.getFileStaticPath());
        // These are the bytes already on disk. The same value goes into the range request and is
        // added to every progress position.
        final long startLength = file.length();
        final int index = task.getFileStaticPath().lastIndexOf('/');
        HttpClientMgr.getInstance().download(task.getUrl(), task.getFileStaticPath().substring(0, index + 1), task.getFileStaticPath().substring(index + 1),
            outer.getRangeHeaders(task.getUrl(), startLength),
            new DownloadListener3() {
                long lastBytes = 0l;
                int lastPercent = 0;
                final Calendar calendar = Calendar.getInstance();
                int currentSecond;
                // The second of the minute when the listener is built, used as the base for the
                // first speed figure.
                int lastSecond = calendar.get(Calendar.SECOND);
                int speed = 0;

                @Override
                public void onFailure(final int httpcode, final HttpHeader[] headers, final String response) {
                    LogUtil.e("HttpFileDownloadLogic", "IOException:下载失败: " + httpcode + "; " + response);
                    // Code -2 is reported as 400, meaning the stream could not be opened; any
                    // other code is reported as 203, cancelled.
                    if (httpcode != -2) {
                        outer.notifyResult(task, 203, "下载取消", resume);
                    } else {
                        outer.notifyResult(task, 400, "打开下载流失败", resume);
                    }
                }

                @Override
                public void setProxy(final Proxy p) {

                }

                @Override
                public boolean accept(Response response) {
                    String headerRange = response.header("Content-Range");
                    // An empty or missing Content-Range leaves the stored size unchanged.
                    // Otherwise the number after '/' becomes the size, so "bytes 0-499/2000" gives
                    // 2000.
                    if (StringUtils2.isNotEmpty(headerRange)) {
                        String total = headerRange.substring(headerRange.indexOf("/") + 1);
                        LogUtil.d("HttpFileDownloadLogic", "response code: " + response.code() + ":" + total);
                        task.setSize(Long.valueOf(total));
                    }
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
                    // With 1000 bytes on disk, pos 500 and size 2000, this gives 75 percent.
                    int percent = (int) (((double) startLength + (double) pos) * 100 / task.getSize());
                    final float oldpercent = Math.round(task.getProcess() * 100);
                    task.setProcess(percent / 100f);
                    task.setOffset(startLength + pos);
                    // Only whole-percent increases up to 100 trigger a JS update carrying taskID,
                    // progress as a fraction, and speed.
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
                        // At the 59 to 0 minute wrap, the bytes since the last report count as one
                        // second's worth. Other non-positive gaps keep the old speed.
                        if (currentSecond == 0 && lastSecond == 59) {
                            speed = (int) (pos - lastBytes);
                        }
                        lastBytes = pos;
                        params.put("speed", speed);
                        // The callback name is the prefix plus task.getFilePath(), which holds the
                        // group id set when the task was prepared.
                        if (resume) {
                            CallJsFunctionEvent.callFunction("RESUME_FILE_PROGRESS_CALLBACK" + task.getFilePath(), params);
                        } else {
                            CallJsFunctionEvent.callFunction("DOWNLODE_FILE_PROGRESS_CALLBACK" + task.getFilePath(), params);
                        }
                        lastSecond = currentSecond;
                    }
                    // Each new multiple of 5 percent writes the task, with its offset and
                    // progress, to the DAO once. lastPercent skips repeated events at the same
                    // percent.
                    if (percent % 5 == 0) {
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            task.setStatus(2);
                            LogUtil.d("HttpFileDownloadLogic", "进度达到5的倍数，更新数据库: " + task.toString());
                            GroupAppFileDao.getInstance().updateEntityByKey(task, task.getTaskId());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Success requires the file length to equal the expected size. Status 1 is
                    // then saved, 200 is reported, and the task id is removed from
                    // outer.runningTasks.
                    if (file.length() == task.getSize()) {
                        task.setStatus(1);
                        LogUtil.d("HttpFileDownloadLogic", "下载完成，更新数据库: " + task.toString());
                        GroupAppFileDao.getInstance().updateEntityByKey(task, task.getTaskId());
                        outer.notifyResult(task, 200, "", resume);
                        outer.runningTasks.remove(task.getTaskId());
                    } else {
                        // Status 3 means cancelled: 203 is reported and the partial file stays.
                        // Any other mismatch sets status 4, deletes the partial file and reports
                        // 401. runningTasks is cleared only on success.
                        if (task.getStatus() == 3) {
                            outer.notifyResult(task, 203, "下载取消", resume);
                        } else {
                            task.setStatus(4);
                            LogUtil.d("HttpFileDownloadLogic", "下载失败");
                            if (file.exists()) {
                                file.delete();
                            }
                            outer.notifyResult(task, 401, "下载失败", resume);
                        }
                    }
                    // Runs after every finish outcome, so the chain of queued downloads keeps
                    // advancing.
                    finishCallback.onDownloadEnd(task);
                }
            });
    }
}
