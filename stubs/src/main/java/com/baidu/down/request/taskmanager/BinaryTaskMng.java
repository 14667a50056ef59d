/*
 * Stand-in for the download manager of the download SDK (com.baidu.down): a plain HTTP
 * downloader. Each download runs on a thread of its own, writes to its folder and file, and tells
 * the observers how it goes; a paused download stops and keeps what it has.
 */
package com.baidu.down.request.taskmanager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryTaskMng {

    private final Context context;
    private final List<TaskObserver> observers = new ArrayList<>();
    private final Map<Long, FileMsg> running = new ConcurrentHashMap<>();
    private final Map<Long, Boolean> paused = new ConcurrentHashMap<>();

    BinaryTaskMng(Context context) {
        this.context = context;
    }

    public synchronized void addObserver(TaskObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private synchronized List<TaskObserver> observers() {
        return new ArrayList<>(observers);
    }

    /**
     * This stub always fetches the whole file from its first byte. It does not read mReceivedSize,
     * mEtag, mParams or mKeepNameAndPath, and it sends no Range header. It also rewrites the file
     * from the start, so a download started again after a pause begins from zero.
     */
    public void startDownload(final FileMsg file) {
        running.put(file.mId, file);
        paused.remove(file.mId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(file);
            }
        }, "BinaryTaskMng").start();
    }

    /**
     * The url argument is ignored in this stub, and only the id picks the download. The pause
     * takes effect when the next chunk has been read.
     */
    public void pauseDownload(String url, long id) {
        if (running.containsKey(id)) {
            paused.put(id, Boolean.TRUE);
        }
    }

    public void pauseAllTask() {
        for (Long id : running.keySet()) {
            paused.put(id, Boolean.TRUE);
        }
    }

    /** Stops every download and forgets the observers. */
    public synchronized void release() {
        pauseAllTask();
        observers.clear();
    }

    private void download(FileMsg file) {
        File dir = new File(file.mSavePath);
        File dest = new File(dir, file.mFileName);
        HttpURLConnection connection = null;
        long received = 0;
        long total = -1;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("no folder " + dir);
            }
            connection = (HttpURLConnection) new URL(file.mUrl).openConnection();
            int code = connection.getResponseCode();
            if (code >= 400) {
                for (TaskObserver o : observers()) {
                    o.onDownloadFail(file.mUrl, file.mId, code, dest.getPath(), "http " + code, code);
                }
                return;
            }
            total = connection.getContentLength();
            file.mTotalSize = total;
            for (TaskObserver o : observers()) {
                o.onDownloadStart(file.mUrl, file.mId, total, dest.getPath(), file.mFileName,
                        connection.getContentType(), null, false);
            }
            long start = System.currentTimeMillis();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (paused.containsKey(file.mId)) {
                        file.mReceivedSize = received;
                        for (TaskObserver o : observers()) {
                            o.onDownloadPause(file.mUrl, file.mId, 0, received, dest.getPath());
                        }
                        return;
                    }
                    out.write(buffer, 0, n);
                    received += n;
                    long elapsed = Math.max(1, System.currentTimeMillis() - start);
                    for (TaskObserver o : observers()) {
                        o.onDownloading(file.mUrl, file.mId, received, total, received * 1000 / elapsed, dest.getPath());
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            file.mReceivedSize = received;
            long elapsed = Math.max(1, System.currentTimeMillis() - start);
            for (TaskObserver o : observers()) {
                o.onWriteFinish(file.mUrl, file.mId, received, total);
                o.onDownloadSuccess(file.mUrl, file.mId, received, total, dest.getPath(), received * 1000 / elapsed);
            }
        } catch (IOException e) {
            for (TaskObserver o : observers()) {
                o.onDownloadFail(file.mUrl, file.mId, -1, dest.getPath(), String.valueOf(e.getMessage()), 0);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            running.remove(file.mId);
            paused.remove(file.mId);
        }
    }
}
