/*
 * Downloads one URL into a local file over HTTP or HTTPS, resuming from the bytes already saved,
 * and reports progress, pause, cancel, success or failure to a callback. One mutable DownloadInfo
 * record holds the URL, optional Host, target file, sizes, timing and the paused/cancelled flags.
 * The constructors check the saved file against that record before anything runs. The AbstractTask
 * lifecycle then calls onPreExecute, then doInBackground, which streams the body into the file and
 * writes the record to the DownloadStore, then onPostExecute, which picks the callback and tells
 * the DownloadDispatcher when the task ends. pause() and cancel() only set flags that the read
 * loop checks after each chunk, and resume() runs the task again from the stored offset.
 */
package com.baidu.searchbox.aps.download;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.megapp.util.MegUtils;
import com.baidu.searchbox.aps.net.base.SeekableFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * @ClassName: DownloadTask
 * @Description:单个下载任务
 */
public class DownloadTask extends AbstractTask<Void, Integer, DownloadDispatcher.DownloadState> {

    /**
     * Told through onTaskFinished when the task ends in success, failure or cancel, but not on
     * pause, so a paused task stays with it and can be resumed.
     */
    private DownloadDispatcher dispatcher;

    /**
     * Gets every lifecycle callback; the first constructor installs do-nothing callbacks, and
     * resume() replaces them with the caller's.
     */
    private DownloadCallback listener;

    /**
     * Keeps the DownloadInfo record so a download can pick up at the saved offset; updated during
     * progress and after every run.
     */
    private DownloadStore store;

    /**
     * State shared by the worker thread and callers of pause(), cancel() and resume(); the
     * download loop reads the paused and cancelled flags written by those methods.
     */
    private DownloadStore.DownloadInfo info;

    /**
     * Constants with one argument store their text in headerValue and leave headerName null, so
     * HOST's value "Host" is used as a header name and GET's value as the request method.
     */
    public enum RequestHeader {
        GET("GET"),
        ACCEPT("Accept", "*/*"),
        ACCEPT_LANGUAGE("Accept-Language", "zh-CN"),
        ACCEPT_RANGE("Accept-Ranges", "bytes"),
        CHARSET("Charset", "UTF-8"),

        CONNECT_TIMEOUT("5000"),
        KEEP_CONNECT("Connection", "Keep-Alive"),

        LOCATION("location"),
        REFERER("referer"),
        HOST("Host"),
        RANGE("Range", "bytes=");

        String headerName;
        String headerValue;

        RequestHeader(String headerValue) {
            this.headerValue = headerValue;
        }

        RequestHeader(String headerName, String headerValue) {
            this.headerName = headerName;
            this.headerValue = headerValue;
        }
    }

    public DownloadTask(DownloadDispatcher dispatcher, DownloadStore store, DownloadStore.DownloadInfo downloadInfo) {
        super();
        this.dispatcher = dispatcher;
        this.store = store;
        this.info = downloadInfo;
        // A task rebuilt from a stored record always starts paused, so it runs only once resume()
        // is called; pauseTime is set so that resume's time shift has a base.
        info.state = DownloadDispatcher.DownloadState.PAUSE;
        info.paused = true;
        info.pauseTime = info.currentTime;

        //文件完整性校验
        if (info.file.exists() && (!info.file.isFile() || (info.totalSize >= 0 && info.file.length() > info.totalSize))) {
            // The file is a directory or is longer than a known total, so it can't be a prefix of
            // this download and is dropped.
            info.file.delete();
            info.downloadedSize = 0;
        } else {
            // Clamps the saved offset to the bytes actually on disk: with 5000 recorded but a
            // 3000-byte file, it resumes at 3000; a missing file has length 0, so it restarts from
            // 0.
            info.downloadedSize =
                    (int) (info.downloadedSize < info.file.length() ? info.downloadedSize : info.file.length());
        }

        // Do-nothing callbacks, so the lifecycle methods can call listener without null checks
        // until resume() supplies a real one.
        listener = new DownloadCallback() {
            @Override public void onStart(String url) {

            }

            @Override public void onCancel(String url) {

            }

            @Override public void onFailed(String url, String msg) {

            }

            @Override public void onSuccess(String url, File file, int downloadedSize, int totalSize, int speed) {

            }

            @Override public void onPause(String url, int downloadedSize, int totalSize, int speed) {

            }

            @Override public void onProgress(String url, int downloadedSize, int totalSize, int speed) {

            }
        };
    }

    public DownloadTask(DownloadDispatcher dispatcher, DownloadStore store, String url, String host, File file,
            DownloadCallback listener) {
        super();

        this.dispatcher = dispatcher;
        this.store = store;
        // Reuses a stored record for the same URL, so the host, file and listener passed in only
        // apply to a new download.
        this.info = store.queryInfo(url);
        //文件完整性校验
        if (info != null) {
            if (info.file.exists() && (!info.file.isFile() || (info.totalSize >= 0 && info.file.length() > info.totalSize))) {
                info.file.delete();
                info.downloadedSize = 0;
            } else {
                info.downloadedSize =
                        (int) (info.downloadedSize < info.file.length() ? info.downloadedSize : info.file.length());
            }
        } else {
            info = new DownloadStore.DownloadInfo();
            info.url = url;
            info.host = host;
            info.file = file;
            // A new record starts at offset 0, so any file already at the path is deleted to keep
            // old bytes from mixing with the new download.
            if (file.exists()) {
                file.delete();
            }
            info.downloadedSize = 0;
            store.insertInfo(info);
        }

        this.listener = listener;

        // This check runs after the store lookup and insert, so the record may already exist when
        // the exception is thrown.
        if (TextUtils.isEmpty(url) || this.listener == null) {
            throw new IllegalArgumentException("download argument error");
        }
    }

    private String formatUrlError(String msg) {
        return "DOWNLOAD_FAILED | URL INVALID | ERROR_MSG: " + msg;
    }

    /**
     * Builds a pipe-separated diagnostic string: the message, free external storage, the URL the
     * connection ended on, and the response code and message when they can be read.
     */
    private String buildHttpErrorMessage(HttpURLConnection conn, String msg) {

        StringBuilder builder = new StringBuilder("DOWNLOAD_FAILED");
        builder.append(" | ").append("CONNECT BY HTTP");
        builder.append(" | ").append("ERROR_MSG: ").append(msg);

        try {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            int count = sf.getAvailableBlocks();
            // Both factors are widened to long before multiplying so large volumes don't overflow
            // int; the byte count is then shown in KB.
            long availableBytes = ((long) sf.getBlockSize()) * ((long) count);
            builder.append(" | AVAILABLE_SPACE: ").append(availableBytes / 1024).append("KB");
        } catch (Exception e) {
            if (MegUtils.isDebug()) {
                e.printStackTrace();
            }
        }

        if (conn == null) {
            builder.append(" | CONNECTION IS NULL");
        } else {
            builder.append(" | URL: ").append(conn.getURL().toString());

            // The connection's URL can differ from the requested one after a redirect; such a
            // mismatch is tagged in the message.
            if (!conn.getURL().toString().equals(info.url)) {
                builder.append(" | Hijack URL!");
            }

            // Reading the response can itself throw after a failed request; the message is then
            // returned without those parts.
            try {
                builder.append(" | RESPONSE_CODE: ").append(conn.getResponseCode());
                builder.append(" | RESPONSE_MSG: ").append(conn.getResponseMessage());
            } catch (Exception e) {
                if (MegUtils.isDebug()) {
                    e.printStackTrace();
                }
            }

            return builder.toString();
        }

        return builder.toString();
    }

    /**
     * Same layout as the HTTP message, labelled HTTPS and built from the secure connection.
     */
    private String buildHttpsErrorMessage(HttpsURLConnection conn, String msg) {

        StringBuilder builder = new StringBuilder("DOWNLOAD_FAILED");
        builder.append(" | ").append("CONNECT BY HTTPS");
        builder.append(" | ").append("ERROR_MSG: ").append(msg);
        try {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            int count = sf.getAvailableBlocks();
            long availableBytes = ((long) sf.getBlockSize()) * ((long) count);
            builder.append(" | AVAILABLE_SPACE: ").append(availableBytes / 1024).append("KB");
        } catch (Exception e) {
            if (MegUtils.isDebug()) {
                e.printStackTrace();
            }
        }

        if (conn == null) {
            builder.append(" | CONNECTION IS NULL");
        } else {
            builder.append(" | URL: ").append(conn.getURL().toString());

            if (!conn.getURL().toString().equals(info.url)) {
                builder.append(" | Hijack URL!");
            }

            try {
                builder.append(" | RESPONSE_CODE: ").append(conn.getResponseCode());
                builder.append(" | RESPONSE_MSG: ").append(conn.getResponseMessage());
            } catch (Exception e) {
                if (MegUtils.isDebug()) {
                    e.printStackTrace();
                }
            }

            return builder.toString();
        }

        return builder.toString();
    }

    /**
     * 使用Host请求HTTP连接
     */
    private HttpURLConnection openHttpWithHost(String url, final String host) throws IOException {

        HttpURLConnection urlConnection;

        urlConnection = openHttp(url);
        // Sends the given host in the Host header while connecting to the address in the URL.
        urlConnection.setRequestProperty(RequestHeader.HOST.headerValue, host);

        return urlConnection;
    }

    /**
     * 创建HTTP连接的基础信息，不含Host
     */
    private HttpURLConnection openHttp(String url) throws IOException {
        HttpURLConnection urlConnection;

        URL realUrl = new URL(url);
        urlConnection = (HttpURLConnection) realUrl.openConnection();
        urlConnection.setRequestMethod(RequestHeader.GET.headerValue);
        urlConnection.setRequestProperty(RequestHeader.ACCEPT.headerName, RequestHeader.ACCEPT.headerValue);
        urlConnection.setRequestProperty(RequestHeader.ACCEPT_RANGE.headerName, RequestHeader.ACCEPT_RANGE.headerValue);
        urlConnection.setRequestProperty(RequestHeader.ACCEPT_LANGUAGE.headerName,
                RequestHeader.ACCEPT_LANGUAGE.headerValue);
        urlConnection.setRequestProperty(RequestHeader.CHARSET.headerName, RequestHeader.CHARSET.headerValue);
        // Always asks for bytes from the current offset onward, so info.downloadedSize must be
        // final before the connection is opened: offset 3000 sends "Range: bytes=3000-", and
        // offset 0 requests the whole body.
        urlConnection.setRequestProperty(RequestHeader.RANGE.headerName,
                RequestHeader.RANGE.headerValue + info.downloadedSize + "-");

        return urlConnection;
    }

    /**
     * 使用Host请求HTTPS连接，证书按Host校验，会话主机须与Host或URL主机一致
     */
    private HttpsURLConnection openHttpsWithHost(String url, final String host) throws IOException {

        HttpsURLConnection urlConnection;

        urlConnection = openHttps(url);
        urlConnection.setRequestProperty(RequestHeader.HOST.headerValue, host);
        // The URL's own host is captured here because the verifier accepts a session whose peer
        // host matches either it or info.host.
        final String urlHost = urlConnection.getURL().getHost();

        HostnameVerifier verifier = new HostnameVerifier() {
            @Override public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                // The certificate is checked against info.host rather than the URL's host, and the
                // hostname passed in as s is ignored; a session that passes must also have a peer
                // host equal to info.host or the URL host.
                boolean flag = hv.verify(info.host, sslSession);
                if (flag) {
                    if (MegUtils.isDebug()) {
                        Log.i("PeerHost", "session host is " + sslSession.getPeerHost());
                    }
                    if (!(info.host.equals(sslSession.getPeerHost()) || urlHost.equals(sslSession.getPeerHost()))) {
                        flag = false;
                    }
                }
                return flag;
            }
        };

        urlConnection.setHostnameVerifier(verifier);
        return urlConnection;
    }

    private HttpsURLConnection openHttps(String url) throws IOException {
        HttpsURLConnection urlConnection;

        URL realUrl = new URL(url);
        urlConnection = (HttpsURLConnection) realUrl.openConnection();
        urlConnection.setRequestMethod(RequestHeader.GET.headerValue);
        urlConnection.setRequestProperty(RequestHeader.ACCEPT.headerName, RequestHeader.ACCEPT.headerValue);
        urlConnection.setRequestProperty(RequestHeader.ACCEPT_RANGE.headerName, RequestHeader.ACCEPT_RANGE.headerValue);
        urlConnection.setRequestProperty(RequestHeader.ACCEPT_LANGUAGE.headerName,
                RequestHeader.ACCEPT_LANGUAGE.headerValue);
        urlConnection.setRequestProperty(RequestHeader.CHARSET.headerName, RequestHeader.CHARSET.headerValue);
        urlConnection.setRequestProperty(RequestHeader.RANGE.headerName,
                RequestHeader.RANGE.headerValue + info.downloadedSize + "-");
        return urlConnection;
    }

    /**
     * 根据URL是否携带Host选择不同的创建HTTP连接方式。
     */
    private HttpURLConnection openPlainConnection() throws IOException {
        // An empty or null host means plain requests to the URL; otherwise the Host header is
        // added.
        if (TextUtils.isEmpty(info.host)) {
            return openHttp(info.url);
        }

        return openHttpWithHost(info.url, info.host);
    }

    /**
     * 根据URL是否携带Host选择不同的创建HTTPS连接方式。
     */
    private HttpsURLConnection openSecureConnection() throws IOException {
        // Same choice as for HTTP, and it also decides whether the Host-based hostname verifier is
        // installed.
        if (TextUtils.isEmpty(info.host)) {
            return openHttps(info.url);
        }

        return openHttpsWithHost(info.url, info.host);
    }

    private void updateProgress() {
        // Progress is in percent and is published only after it grows by more than 0.20 points: at
        // 512000 of 1024000 bytes it is 50.0, and the next update comes above 50.2.
        float percent = (info.downloadedSize * 100.0f) / info.totalSize;
        if (percent - info.lastPercent > 0.20f) {
            info.currentTime = System.currentTimeMillis();
            info.lastPercent = percent;
            info.elapsedTime = info.currentTime - info.startTime;
            // Speed is an average in bytes per second over the whole active time: 512000 bytes
            // over 4000 ms elapsed gives 128000.
            info.speed = (int) (info.downloadedSize / (info.elapsedTime / 1000.0f));
            store.updateInfo(info);
            publishProgress(info.speed);
        }
    }

    /**
     * 下载实现
     */
    @Override
    public DownloadDispatcher.DownloadState doInBackground(Void... params) {

        DownloadDispatcher.DownloadState state = DownloadDispatcher.DownloadState.DOWNLOADING;

        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        HttpsURLConnection httpsURLConnection = null;
        SeekableFile seekableFile = null;

        byte[] buffer = new byte[8192];

        try {
            info.state = state;
            // Opens the target read/write with synchronous content writes and seeks to the offset,
            // so new bytes follow the existing prefix.
            seekableFile = new SeekableFile(info.file, "rwd");

            seekableFile.seek(info.downloadedSize);

            if (MegUtils.isDebug()) {
                URL url = new URL(info.url);
                Log.d("URL_PROTOCOL", url.getProtocol());
            }

            // "https" is tested first because an https URL also starts with "http"; the match is
            // case-sensitive.
            if (info.url.startsWith("https")) {
                httpsURLConnection = openSecureConnection();
            } else if (info.url.startsWith("http")) {
                httpURLConnection = openPlainConnection();
            } else {
                if (MegUtils.isDebug()) {
                    Log.e("DOWNLOAD_FAILED", "URL is Invalid: " + info.url);
                }
                throw new IllegalArgumentException("URL is Invalid: " + info.url);
            }

            HttpURLConnection connection = httpURLConnection != null ? httpURLConnection : httpsURLConnection;
            int total = connection.getContentLength();
            // On resume, a 200 reply instead of a partial one means the server sent the whole
            // body, so the offset, percent and file position are reset to write it from the start.
            if (info.downloadedSize > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                info.downloadedSize = 0;
                info.lastPercent = 0;
                seekableFile.seek(0);
            }
            // The total is taken only on a fresh start, because a ranged reply's length covers
            // just the remaining bytes. On resume the stored totalSize is kept. A reply without a
            // length gives -1 (unknown), which the size check at construction skips.
            if (info.downloadedSize == 0) {
                info.totalSize = total;
            }
            inputStream = connection.getInputStream();

            while (true) {
                // Reads up to 8192 bytes at a time; -1 marks the end of the body, which counts as
                // success.
                final int containLength = inputStream.read(buffer);

                if (containLength == -1) {
                    state = DownloadDispatcher.DownloadState.SUCCESS;
                    break;
                }

                // The offset grows before the write, so updateProgress and the stored record see
                // the bytes written in this pass.
                info.downloadedSize += containLength;
                seekableFile.write(buffer, 0, containLength);

                updateProgress();

                // Cancel and pause are checked only after a chunk is written, so each takes effect
                // at most one buffer later, and the bytes written so far stay in the file.
                if (info.cancelled) {
                    state = DownloadDispatcher.DownloadState.CANCEL;
                    break;
                }

                if (info.paused) {
                    state = DownloadDispatcher.DownloadState.PAUSE;
                    break;
                }
            }

        } catch (Exception e) {
            // The error text follows the same scheme check as the connection; a URL with neither
            // prefix gets the short invalid-URL text.
            if (info.url.startsWith("https")) {
                info.errorMessage = buildHttpsErrorMessage(httpsURLConnection, e.toString());
            } else if (info.url.startsWith("http")) {
                info.errorMessage = buildHttpErrorMessage(httpURLConnection, e.toString());
            } else {
                info.errorMessage = formatUrlError(e.toString());
            }
            if (MegUtils.isDebug()) {
                Log.e("DOWNLOAD_FAILED", info.errorMessage);
                e.printStackTrace();
            }

            // The partial file is removed only if it was opened; if opening the file itself
            // failed, seekableFile is null and nothing is deleted.
            if (seekableFile != null) {
                File failFile = new File(info.file.getPath());
                if (failFile.exists()) {
                    boolean isDeleted = failFile.delete();
                    if (!isDeleted) {
                        Log.i("DELETE FAIL", "Cannot delete broken file.");
                    }
                }
            }

            state = DownloadDispatcher.DownloadState.FAILED;

        } finally {
            // The record is saved after each run, whatever its outcome, so the offset and sizes
            // survive a pause; closing stops at the first IOException, and the save is then
            // skipped.
            try {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
                if (seekableFile != null) {
                    seekableFile.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

                store.updateInfo(info);
            } catch (IOException e) {
                if (MegUtils.isDebug()) {
                    e.printStackTrace();
                }
            }
        }

        return state;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        info.cancelled = false;
        // startTime is kept across runs, so speed averages over the whole download rather than
        // restarting at each resume.
        info.startTime = info.startTime > 0 ? info.startTime : System.currentTimeMillis();
        listener.onStart(info.url);
    }

    /**
     * 恢复下载
     */
    public void resume(DownloadCallback callback) {
        // A task that isn't paused is left as it is, so calling resume() twice doesn't run it
        // twice.
        if (info.paused) {
            this.listener = callback;
            info.paused = false;
            // Moves startTime forward by the paused span so elapsed time counts only active time:
            // start 10000, paused at 15000, resumed at 25000 gives start 20000, so at 30000
            // elapsed is 10000 ms.
            info.startTime += (System.currentTimeMillis() - info.pauseTime);
            execute();
        }
    }

    @Override
    public void onPostExecute(DownloadDispatcher.DownloadState state) {
        super.onPostExecute(state);

        info.state = state;

        // Success, failure and cancel report and then release the task to the dispatcher; pause
        // only reports, keeping the task for a later resume.
        switch (state) {
            case SUCCESS:
                listener.onSuccess(info.url, info.file, info.downloadedSize, info.totalSize, info.speed);
                dispatcher.onTaskFinished(this);
                break;
            case FAILED:
                listener.onFailed(info.url, info.errorMessage);
                dispatcher.onTaskFinished(this);
                break;
            case CANCEL:
                listener.onCancel(info.url);
                // Deletion is deferred until the VM exits, so the file stays on disk for the rest
                // of the process.
                info.file.deleteOnExit();
                dispatcher.onTaskFinished(this);
                break;
            case PAUSE:
                listener.onPause(info.url, info.downloadedSize, info.totalSize, info.speed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressUpdate(Integer speed) {
        super.onProgressUpdate(speed);

        // The speed argument isn't used; the callback reads the current values from info, which
        // updateProgress set just before publishing.
        listener.onProgress(info.url, info.downloadedSize, info.totalSize, info.speed);
    }

    /**
     * 暂停下载
     */
    public void pause() {
        // Only sets flags: a running loop stops after its current chunk and returns PAUSE, and
        // pauseTime is the base for resume's time shift.
        info.state = DownloadDispatcher.DownloadState.PAUSE;
        info.paused = true;
        info.pauseTime = System.currentTimeMillis();
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // A running loop stops after its current chunk; onPreExecute clears the flag, so a later
        // run starts uncancelled.
        info.cancelled = true;
    }

    /**
     * 删除下载
     */
    public void delete() {
        // Removes both the file and the stored record, so the next task for this URL starts from
        // zero.
        if (info.file != null && info.file.exists()) {
            info.file.delete();
        }
        store.deleteInfo(info.url);
    }

    public DownloadDispatcher.DownloadState getState() {
        return info.state;
    }

    public String getUrl() {
        return info.url;
    }

    public String getFilePath() {
        return info.file.getAbsolutePath();
    }

    public File getFile() {
        return info.file;
    }
}
