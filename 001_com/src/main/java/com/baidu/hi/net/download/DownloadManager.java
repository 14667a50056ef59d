/*
 * Starts file or string downloads for DownloadTask objects and keeps each in a cache, so one URL
 * within a group is not started twice while cached. enqueue checks the cache, stores the task
 * under a key built from the server time, group and URL, and only then starts the transfer through
 * HttpClientMgr. Transfer events go to the task's own callbacks; a file download removes its entry
 * when it finishes.
 */
package com.baidu.hi.net.download;

import android.text.TextUtils;

import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.TaskExecutor;

import java.util.Hashtable;

public class DownloadManager {

    private static final int MODE_FILE = 0;//文件方式下载
    private static final int MODE_STRING = 1;//字符串方式下载

    //下载任务缓存
    private static final Hashtable<String, DownloadTask<?>> taskCache = new Hashtable<>();

    /**
     * Maps the lookup key (url, or group#url) to the time-stamped cache key, since the cache key
     * cannot be rebuilt later without the original time.
     */
    private final Hashtable<String, String> urlKeys = new Hashtable<>();

    /**
     * 存放任务到cache中
     */
    private boolean cacheTask(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.getUrl())) {
            return false;
        }
        String key = buildKey(task.getGroup(), task.getUrl());
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        taskCache.put(key, task);
        // Example: group "a" and url "u" give lookup key "a#u" pointing at cache key "<time>@a#u";
        // an empty group gives just "u".
        String ukey = TextUtils.isEmpty(task.getGroup()) ? task.getUrl() : task.getGroup() + "#" + task.getUrl();
        urlKeys.put(ukey, key);
        return true;
    }

    /**
     * 下载任务是否被缓存
     */
    private boolean isCached(String group, String url) {
        if (!TextUtils.isEmpty(url)) {
            String key = findKey(group, url);
            if (!TextUtils.isEmpty(key) && taskCache.get(key) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构建key
     */
    private String buildKey(String group, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Prefixing the server time gives a new key per call, which is why findKey goes through
        // urlKeys instead of calling this again.
        long time = ServerTimeManager.getInstance().getServerTime();
        if (TextUtils.isEmpty(group)) {
            return time + "@" + url;
        } else {
            return time + "@" + group + "#" + url;
        }
    }

    /**
     * 查找key
     */
    private String findKey(String group, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String ukey = TextUtils.isEmpty(group) ? url : group + "#" + url;
        String key = urlKeys.get(ukey);
        if (TextUtils.isEmpty(key)) {
            // Returns an empty string rather than null when no mapping exists, so Hashtable.remove
            // in removeTask gets a non-null key and returns null.
            return "";
        }
        return key;
    }

    private void startDownload(DownloadTask task) {
        if (!NetworkUtil2.isConnected()) {
            LogUtil.e("HTTP:DownloadManager", "startDownloadFile but the network is not available!");
            // With no network the task is dropped from the cache first, then told why: a task not
            // paused gets error 440, a paused one a failed result.
            DownloadTask necessityTask = removeTask(task.getGroup(), task.getUrl());
            if (necessityTask != null) {
                if (!necessityTask.isPaused()) {
                    necessityTask.onError(necessityTask.getInfo(), necessityTask.getUrl(), 440);
                } else {
                    necessityTask.onResult(task.getInfo(), necessityTask.getUrl(), false);
                }
            }
            return;
        }
        switch (task.getMode()) {
            case MODE_FILE:
                HttpClientMgr.getInstance().downloadFile(task.getUrl(), task.getDestination(), task.getFileName(),
                        new com.baidu.hi.http.DownloadListener() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                if (total != -1) {
                                    // Percent complete, e.g. 512 of 2048 bytes gives 25; a total
                                    // of -1 sends no progress.
                                    int progress = (int) ((downloaded * 1.0f / total) * 100);
                                    task.onProgress(task.getInfo(), task.getUrl(), downloaded, total, progress);
                                }
                            }

                            @Override
                            public void fail(int error, String reason) {
                                task.onError(task.getInfo(), task.getUrl(), error);
                            }

                            @Override
                            public void onFinish() {
                                // Clearing the cache entry here lets the same url be enqueued
                                // again.
                                removeTask(task.getGroup(), task.getUrl());
                            }

                            @Override
                            public void onStart() {
                                task.onStart(task.getInfo(), task.getUrl(), 2);
                            }

                            @Override
                            public void receive(String url) {
                                task.onReceive(task.getInfo(), task.getUrl(), null);
                            }
                        });
                break;
            case MODE_STRING:
                HttpClientMgr.getInstance().request(task.getUrl(), null, (HttpHeader[]) null, new MessageListener() {
                    @Override
                    public void fail(int error, String reason) {
                        task.onError(task.getInfo(), task.getUrl(), error);
                    }

                    @Override
                    public void receive(String val) {
                        task.onReceive(task.getInfo(), task.getUrl(), val);
                    }
                });
                break;
            default:
                break;
        }
    }

    DownloadTask removeTask(String group, String url) {
        if (TextUtils.isEmpty(url)) {
            // Guards the lookup: findKey returns null for an empty url and Hashtable rejects null
            // keys.
            return null;
        }
        return taskCache.remove(findKey(group, url));
    }


    public boolean enqueue(final DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.getUrl())
                || (task.getMode() == MODE_FILE && TextUtils.isEmpty(task.getDestination()))) {
            return false;
        }
        // Checked before cacheTask, because caching rewrites the urlKeys entry and a later check
        // would find the task just added.
        boolean isCached = isCached(task.getGroup(), task.getUrl());
        boolean cached = cacheTask(task);
        // A download starts only for a URL not already cached; a duplicate enqueue returns false.
        if (!isCached && cached) {
            startDownload(task);
            return true;
        }
        return false;
    }

    public void cancel(final String url) {
        // The cancel runs on the task executor and reaches HttpClientMgr by url alone.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                HttpClientMgr.getInstance().cancel(url);
            }
        });
    }
}
