/*
 * Saves one JSON string per download in private SharedPreferences, keyed by its url. DownloadInfo
 * turns itself into that string and back, and the store's methods read, write and remove entries
 * under the instance lock. Only url, host, file path, the two sizes and the start and current
 * times are saved. The other fields come back at their defaults, so an info read back is always in
 * the WAITING state.
 */
package com.baidu.searchbox.aps.download;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Keeps the state of each plugin download across starts, by url, so a paused or broken download
 * goes on from where it stopped.
 */
public class DownloadStore {

    private static final String PREF_NAME = "aps_download_store";

    /**
     * One download; sizes are in bytes, times in milliseconds and speed in bytes a second.
     */
    public static class DownloadInfo {
        public String url;
        public String host;
        public File file;
        public int totalSize;
        public int downloadedSize;
        public int speed;
        public float lastPercent;
        public long startTime;
        public long currentTime;
        public long elapsedTime;
        public long pauseTime;
        public boolean paused;
        public boolean cancelled;
        public String errorMessage;
        public DownloadDispatcher.DownloadState state = DownloadDispatcher.DownloadState.WAITING;

        /**
         * Returns null when a value cannot be put; updateInfo then writes nothing.
         */
        String toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("url", url);
                json.put("host", host);
                // A null file leaves no "file" key at all, because org.json removes a key that is
                // put with null. fromJson later returns null for that url.
                json.put("file", file == null ? null : file.getAbsolutePath());
                json.put("totalSize", totalSize);
                json.put("downloadedSize", downloadedSize);
                json.put("startTime", startTime);
                json.put("currentTime", currentTime);
                return json.toString();
            } catch (JSONException e) {
                return null;
            }
        }

        static DownloadInfo fromJson(String text) {
            if (text == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(text);
                // An entry without a file path is treated as absent. A missing "url" throws
                // JSONException, which also gives null.
                String path = json.optString("file", null);
                if (path == null) {
                    return null;
                }
                DownloadInfo info = new DownloadInfo();
                info.url = json.getString("url");
                info.host = json.optString("host", null);
                info.file = new File(path);
                info.totalSize = json.optInt("totalSize");
                info.downloadedSize = json.optInt("downloadedSize");
                info.startTime = json.optLong("startTime");
                info.currentTime = json.optLong("currentTime");
                return info;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    private final SharedPreferences preferences;

    public DownloadStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored download of the url, or null
     */
    public synchronized DownloadInfo queryInfo(String url) {
        return DownloadInfo.fromJson(preferences.getString(url, null));
    }

    /**
     * Same as updateInfo: a put under the url replaces any earlier entry.
     */
    public synchronized void insertInfo(DownloadInfo info) {
        updateInfo(info);
    }

    public synchronized void updateInfo(DownloadInfo info) {
        String json = info.toJson();
        if (json != null) {
            // apply writes to disk asynchronously, but the in-memory preferences see the new value
            // at once.
            preferences.edit().putString(info.url, json).apply();
        }
    }

    public synchronized void deleteInfo(String url) {
        preferences.edit().remove(url).apply();
    }
}
