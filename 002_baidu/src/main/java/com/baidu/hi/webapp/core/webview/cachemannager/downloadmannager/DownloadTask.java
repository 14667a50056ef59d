/*
 * Describes a file download and builds it. The Builder fills a DownloadRequest. build() supplies
 * the folder from the shared default and a task id when none was given, then gives the request and
 * listener to a new DownloadTask and resets itself. start() passes the task to the
 * FileDownloadMannager singleton, and DownloadRunnable later reads url, dir, filename and headers
 * from the request and writes its state back.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.downloadmannager;

import android.text.TextUtils;

import java.util.Map;

/**
 * file download task
 */
public class DownloadTask {
    /**
     * Shared by all builders and read only at build time, so changing it later does not move tasks
     * already built.
     */
    static String defaultDir = null;

    private DownloadRequest request;
    private DownloadStateListener listener;

    /**
     * set default download dir .
     *
     * @param dir default dir
     */
    static void setDefaultDir(String dir) {
        defaultDir = dir;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    void setRequest(DownloadRequest request) {
        this.request = request;
    }

    DownloadStateListener getListener() {
        return listener;
    }

    void setListener(DownloadStateListener listener) {
        this.listener = listener;
    }

    /**
     * add the task to {@link FileDownloadMannager}， wait to download
     */
    public void start() {
        FileDownloadMannager.getInstance().start(DownloadTask.this);
    }

    /**
     * download request bean
     */
    public static class DownloadRequest {

        /**
         * -1 marks an id not yet assigned; build() replaces it with one derived from url and dir.
         */
        int taskId = -1;
        String url;
        String dir;
        private String filename;
        private long appAgentId;

        /**
         * Every new request starts READY; the download runner later moves it to DOWNLOADING and
         * then to DONE, FAILED or CANCELLED.
         */
        private DownloadTaskState state = DownloadTaskState.READY;
        private Map<String, String> headers;

        DownloadRequest() {
        }

        void setState(DownloadTaskState state) {
            this.state = state;
        }

        public int getTaskId() {
            return taskId;
        }

        public String getUrl() {
            return url;
        }

        public String getDir() {
            return dir;
        }

        public String getFilename() {
            return filename;
        }

        public long getAppAgentId() {
            return appAgentId;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        void setDir(String dir) {
            this.dir = dir;
        }

        void setFilename(String filename) {
            this.filename = filename;
        }

        void setAppAgentId(long appAgentId) {
            this.appAgentId = appAgentId;
        }

        /**
         * Copies url, dir, filename and state only; taskId, appAgentId and headers keep this
         * request's own values.
         */
        void copyFrom(DownloadRequest another) {
            this.url = another.url;
            this.dir = another.dir;
            this.filename = another.filename;
            this.state = another.state;
        }

        void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * build download task.
     */
    public static class Builder {

        private DownloadStateListener listener;
        /**
         * One request per build: clear() swaps in a fresh object after each build, so setters
         * called afterwards never alter a task already built.
         */
        private DownloadRequest request = new DownloadRequest();

        private boolean isValid() {
            return !(request == null || TextUtils.isEmpty(request.getUrl()));
        }

        private void clear() {
            request = new DownloadRequest();
            listener = null;
        }

        /**
         * build {@link DownloadTask}.
         *
         * @return the built task
         */
        public DownloadTask build() {
            if (!isValid()) {
                try {
                    throw new IllegalArgumentException("must set download url...");
                } catch (Exception e) {
                }
            }

            DownloadTask task = new DownloadTask();

            //使用默认dir
            if (request.dir == null) request.dir = defaultDir;

            //没有设置任务ID
            if (request.getTaskId() == -1) {
                // The id is generated after the dir fallback so that it reflects the folder
                // actually used.
                request.setTaskId(DownloadUtils.generateTaskId(request.url, request.dir));
            }

            task.setListener(listener);
            task.setRequest(request);
            // The reset lets the same Builder be reused; calling build() again with no setters
            // yields a task whose request has no url and whose dir is defaultDir.
            clear();
            return task;
        }

        public Builder setListener(DownloadStateListener l) {
            this.listener = l;
            return this;
        }

        public Builder setAppAgentId(long appAgentId) {
            request.setAppAgentId(appAgentId);
            return this;
        }

        public Builder setFilename(String filename) {
            request.setFilename(filename);
            return this;
        }

        public Builder setUrl(String url) {
            request.setUrl(url);
            return this;
        }

        public Builder setDir(String dir) {
            request.setDir(dir);
            return this;
        }
    }
}
