/*
 * Runs one resumable HTTP download on whatever thread executes it. run() locks the file record,
 * continues only when its status is 9, counts itself in the owner's activeDownloads, marks the
 * database row with status 1, and passes the URL, target directory and name, range headers and
 * current local length to HttpClientMgr. The anonymous listener decides in accept whether the
 * partial file is kept, reports progress to the owner and the event bus, and in onFinish compares
 * the on-disk length with the response headers or the expected size. On a match it renames the
 * file and records status 3; otherwise it reports failure through owner.onDownloadFailed.
 */
package com.baidu.hi.logic;

import android.content.Intent;

import com.baidu.hi.HiApplication;
import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.otto.FileProgressEvent;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.http.DownloadListener3;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.services.NetworkChangeService;
import com.baidu.hi.utils.FileTypeUtils;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs one HTTP download for a single file. It counts itself in owner.activeDownloads, guarded by
 * the HttpFileDownloadLogic.class lock, so the network-change service runs while any download is active.
 */
class HttpFileDownloadTask implements Runnable {
    /**
     * Shared file record: run() synchronizes on it, and the listener reads and updates its status,
     * percent, size and path.
     */
    final HttpDownloadFile downloadFile;

    /**
     * Row key for FileListDBUtil updates, kept apart from downloadFile.getPrimaryKey(), which is
     * the key compared with owner.currentFileKey.
     */
    final String taskKey;
    /**
     * Supplies the range headers, the status and failure callbacks, currentFileKey and the
     * activeDownloads counter.
     */
    final HttpFileDownloadLogic owner;

    HttpFileDownloadTask(HttpFileDownloadLogic owner, HttpDownloadFile downloadFile, String key) {
        this.owner = owner;
        this.downloadFile = downloadFile;
        this.taskKey = key;
    }

    @Override
    public void run() {
        LogUtil.d("HttpFileDownloadLogic", "等待下载");
        // The status check and the download call happen while this monitor is held, so other code
        // locking the same record sees them as one step.
        synchronized (this.downloadFile) {
            // Any status other than 9 returns before the counter is touched.
            if (downloadFile.getStatus() != 9) {
                return;
            }

            synchronized (HttpFileDownloadLogic.class) {
                owner.activeDownloads++;
                // The service is started only when the count goes from zero to one, so concurrent
                // downloads don't start it again.
                if (owner.activeDownloads == 1) {
                    HiApplication.context.startService(new Intent(HiApplication.context, NetworkChangeService.class));
                }
            }
            LogUtil.d("HttpFileDownloadLogic", downloadFile.getPrimaryKey() + "    " + downloadFile.toString());
            FileListDBUtil.getInstance().updateStatus(taskKey, 1);
            if (downloadFile.getFileLocalPath() == null) {
                return;
            }
            // The partial file on disk; its current length is the resume offset passed with the
            // range headers.
            final File downloadFile_ = new File(downloadFile.getFileLocalPath());
            FileUtil3.prepareFile(downloadFile.getFileLocalPath());
            final Map<String, String> headers = new HashMap<String, String>();
            final long downloadSize = downloadFile_.length();
            // Splits the path after its last slash: "/a/b/f.tmp" gives directory "/a/b/" and name
            // "f.tmp"; with no slash the index is -1, so the directory is "" and the name is the
            // whole path.
            int lastSeparatorIndex = downloadFile.getFileLocalPath().lastIndexOf('/');
            HttpClientMgr.getInstance().download(downloadFile.getDownload_url(), downloadFile.getFileLocalPath().substring(0,
                    lastSeparatorIndex + 1), downloadFile.getFileLocalPath().substring(lastSeparatorIndex + 1),
                    owner.buildRangeHeaders(downloadFile.getDownload_url(), downloadFile_.length()), downloadFile_.length(),
                    new DownloadListener3() {
                        @Override
                        public void setProxy(Proxy proxy) {

                        }

                        @Override
                        public boolean accept(Response response) {
                            LogUtil.d("HttpFileDownloadLogic", "下载打开链接,准备下载");
                            long contentLength = -1;
                            ResponseBody body = response.body();

                            if (body != null) {
                                contentLength = body.contentLength();
                            }

                            // Anything other than 206 Partial Content, or a body as long as the
                            // whole file, means the full file is being sent, so the partial copy
                            // is deleted and the download starts from zero.
                            if (response.code() != 206 || contentLength == downloadFile.getFile_size()) {
                                downloadFile_.delete();
                            }

                            // Saved for onFinish, which treats either header equal to the final
                            // on-disk length as success; a missing header is stored as null and
                            // never matches.
                            headers.put("File-Length", response.header("File-Length"));
                            headers.put("Content-Length", response.header("Content-Length"));
                            // The status is checked again because it may have changed since run();
                            // only a file still at 9 is moved to 1 and marked going.
                            if (downloadFile.getStatus() == 9) {
                                owner.setFileStatus(downloadFile, 1);
                                downloadFile.setGoing(true);
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public void onRedirect(String redirectUrl) {

                        }

                        @Override
                        public void onSuccess(int statusCode, HttpHeader[] headers, String msg) {

                        }

                        @Override
                        public void onFailure(int statusCode, HttpHeader[] headers, String msg) {
                            LogUtil.e("HttpFileDownloadLogic", "download error! code: " + statusCode + "; msg: " + msg);
                            // Code -2 is not passed to owner.onDownloadFailed; every other failure
                            // code is.
                            if (statusCode != -2) {
                                owner.onDownloadFailed(downloadFile);
                            }
                        }

                        @Override
                        public void onProgress(long current, long transferSpeed) {
                            int oldPercent = downloadFile.getPercent();
                            // Bytes already on disk before the request are added to the bytes
                            // received: with 40 bytes present, current 10 and a 100-byte file,
                            // percent is 50.
                            int percent = (int) ((downloadSize + current) * 100.0 / downloadFile.getFile_size());
                            downloadFile.setPercent(percent);
                            if (downloadFile.getStatus() == 1) {
                                // The event is posted only for the file whose key equals
                                // owner.currentFileKey. A null key never posts.
                                if (downloadFile.getPrimaryKey() != null
                                        && (downloadFile.getPrimaryKey().equals(owner.currentFileKey))) {
                                    HiApplication.getInstance().postEvent(new FileProgressEvent(downloadFile.getPrimaryKey(),
                                            percent));
                                }
                                // oldPercent is the previous callback's percent, not the last
                                // notified one, so only a single jump of at least the step
                                // notifies: with step 5, 12 to 17 notifies, but 12 to 14 to 17
                                // does not.
                                if (percent - oldPercent >= downloadFile.getProgressStep()) {
                                    owner.notifyStatusChanged(downloadFile, new int[] {1});
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            try {
                                // Status 5 ends onFinish at once; the finally block still clears
                                // going and decrements the counter.
                                if (downloadFile.getStatus() == 5) {
                                    return;
                                }
                                String fileLength = headers.get("File-Length");
                                String contentLength = headers.get("Content-Length");
                                String downloadFileLength = String.valueOf(downloadFile_.length());
                                // Lengths are compared as decimal strings, so a 1024-byte file
                                // matches a header "1024"; the third test falls back to the size
                                // already on the record.
                                if (downloadFileLength.equals(fileLength) || downloadFileLength.equals(contentLength)
                                        || downloadFile_.length() == downloadFile.getFile_size()) {
                                    // File-Length is preferred when both headers match; when only
                                    // the stored size matches, the size is left as it is.
                                    if (downloadFileLength.equals(fileLength)) {
                                        downloadFile.setFile_size(Long.parseLong(fileLength));
                                    } else if (downloadFileLength.equals(contentLength)) {
                                        downloadFile.setFile_size(Long.parseLong(contentLength));
                                    }
                                    // 下载成功广播
                                    downloadFile.setFileLocalPath(FileTypeUtils.buildFilePath(downloadFile_.getParent(),
                                            downloadFile.getName(), downloadFile.getExtension()));
                                    // Listeners are notified of status 3 before the finish time
                                    // and the database row are written.
                                    owner.notifyStatusChanged(downloadFile, new int[] {3});
                                    downloadFile.setFinishTime(System.currentTimeMillis());
                                    FileListDBUtil.getInstance().updateFileInfo(taskKey, downloadFile.getFile_size(),
                                            downloadFile.getFinishTime(), 3,
                                            downloadFile.getFileLocalPath());
                                    // The partial file is moved to the final path only after the
                                    // database row already holds that path and status 3.
                                    downloadFile_.renameTo(new File(downloadFile.getFileLocalPath()));
                                    if (downloadFile.getPrimaryKey() != null
                                            && (downloadFile.getPrimaryKey().equals(owner.currentFileKey))) {
                                        HiApplication.getInstance().postEvent(new FileStatusUpdateEvent(downloadFile.getPrimaryKey(),
                                                3, 0, null));
                                    }
                                } else {
                                    // 下载失败广播
                                    if (downloadFile.getStatus() == 1) {
                                        LogUtil.e("HttpFileDownloadLogic", "下载失败, 文件大小不一致");
                                        owner.onDownloadFailed(downloadFile);
                                    }
                                }
                                // 最后一个下载任务结束时停止网络监听服务
                                synchronized (HttpFileDownloadLogic.class) {
                                    // This check runs before the finally decrement, so a count of
                                    // 1 here means this is the last active download.
                                    if (owner.activeDownloads == 1) {
                                        HiApplication.context.stopService(new Intent(HiApplication.context,
                                                NetworkChangeService.class));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block runs on every path out of onFinish, including
                                // the early return and caught exceptions, so each onFinish
                                // decrements the counter once.
                                downloadFile.setGoing(false);
                                synchronized (HttpFileDownloadLogic.class) {
                                    owner.activeDownloads--;
                                }
                            }
                        }
                    });
        }
    }
}
