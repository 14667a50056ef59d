/*
 * Keeps records that wait for upload as lines of text in files on external storage, rotated by
 * size. writeRecords appends to the newest file or starts a new file named by timestamp.
 * getLogFileList gives the paths oldest first for the uploader, and onUploadSuccess deletes every
 * listed file. All public methods are synchronized on the class, so writing, listing and deleting
 * never interleave. listLogFiles re-reads the folder on each call; the only state held is the size
 * limit.
 */
package com.baidu.megapp.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files that {@link PluginInvokeSpeedLogTracker} keeps its records in until they are
 * uploaded: one record a line, in files under {@link PluginInvokeSpeedLogTracker#mPluginLogFilePath}
 * on external storage, a new file begun when the current one reaches the size limit.
 */
public final class LogFileManager {

    /**
     * Only files with this prefix and the suffix count as log files. The millisecond timestamp
     * between them makes sorted names follow creation order as long as the timestamps have the
     * same number of digits.
     */
    private static final String PREFIX = "plugin_invoke_speed_";
    private static final String SUFFIX = ".log";

    /** Size (bytes) at which a log file is closed and a new one begun. */
    private static long logFileSize = 100 * 1024;

    private LogFileManager() {
    }

    /**
     * Takes effect on the next write. A current file already past a new, smaller limit just stops
     * receiving records.
     */
    public static synchronized void setLogFileSize(long size) {
        logFileSize = size;
    }

    /**
     * Joins the storage root and PluginInvokeSpeedLogTracker's path by plain concatenation, so
     * that path must begin with a separator.
     */
    private static File getLogDir() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + PluginInvokeSpeedLogTracker.mPluginLogFilePath);
    }

    /**
     * Appends the records, one a line, to the newest log file, or a new one when it is full.
     */
    public static synchronized void writeRecords(List<?> records, Context context) {
        if (records == null || records.isEmpty()) {
            return;
        }
        File dir = getLogDir();
        // Returns without a word when the folder is missing and cannot be made, and the records
        // are lost.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        List<File> files = listLogFiles();
        File file = files.isEmpty() ? null : files.get(files.size() - 1);
        // The limit is checked before writing, so a file can pass it by one batch. With the 100
        // KiB limit, a file at 99 KiB still takes a 10 KiB batch and ends at 109 KiB.
        if (file == null || file.length() >= logFileSize) {
            file = new File(dir, PREFIX + System.currentTimeMillis() + SUFFIX);
        }
        FileOutputStream out = null;
        try {
            // Append mode keeps earlier records. A new name makes the file.
            out = new FileOutputStream(file, true);
            for (Object record : records) {
                // Each record is written as its String.valueOf text in UTF-8, so a null record
                // becomes the line "null".
                out.write((String.valueOf(record) + "\n").getBytes("utf-8"));
            }
            out.flush();
        } catch (IOException e) {
            // A failed write is logged only in debug builds. Lines already written stay in the
            // file.
            if (MegUtils.isDebug()) {
                Log.d(PluginInvokeSpeedLogTracker.TAG, "writeRecords failed: " + e);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * The paths of the log files waiting for upload, oldest first.
     */
    public static synchronized List<String> getLogFileList(Context context) {
        List<String> paths = new ArrayList<String>();
        for (File file : listLogFiles()) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * The log files have been uploaded: they are removed.
     */
    public static synchronized void onUploadSuccess() {
        // The results of delete are ignored, so a file that can't be removed stays and is listed
        // again for the next upload.
        for (File file : listLogFiles()) {
            file.delete();
        }
    }

    private static List<File> listLogFiles() {
        List<File> result = new ArrayList<File>();
        File[] files = getLogDir().listFiles();
        if (files != null) {
            // File sorts by path, which puts older timestamped files first. writeRecords relies on
            // this to take the last file as the newest.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(PREFIX) && file.getName().endsWith(SUFFIX)) {
                    result.add(file);
                }
            }
        }
        return result;
    }
}
