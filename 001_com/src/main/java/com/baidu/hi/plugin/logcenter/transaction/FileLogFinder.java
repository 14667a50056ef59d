package com.baidu.hi.plugin.logcenter.transaction;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The utility to search for log files.
 */
public class FileLogFinder {

    /**
     * Get all files of one that is found by path.
     *
     * @param file the file to be searched.
     * @return the result file list
     */
    private static List<File> findAllFiles(File file) {
        if (file == null) {
            return null;
        }

        // Subdirectories are walked depth first, so the result holds every regular file under the
        // path, at any depth.
        List<File> result = new ArrayList<File>();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        result.add(files[i]);
                    } else if (files[i].isDirectory()) {
                        // The recursive call never returns null here, because it only receives
                        // non-null directories.
                        result.addAll(findAllFiles(files[i]));
                    }
                }
            }
        } else if (file.isFile()) {
            result.add(file);
        }
        return result;
    }

    /**
     * Get log files, which is filter by begin/end time and optional type.
     *
     * @param filePath      the absolute file path.
     * @param type          the file type.
     * @param beginDateTime the begin time
     * @param endDateTime   the end time
     * @return the result log files.
     */
    public static List<File> findLogs(final String filePath, @Nullable final String type, final int beginDateTime, final int endDateTime) {
        // A begin time of 0 or less, or an end before the begin, yields null instead of an empty
        // list. Callers skip that entry.
        if (filePath == null || beginDateTime <= 0 || endDateTime < beginDateTime) {
            return null;
        }
        File basePath = new File(filePath);

        List<File> searched = findAllFiles(basePath);
        searched = compareFileTime(searched, beginDateTime, endDateTime);
        if (!TextUtils.isEmpty(type)) {
            searched = compareFileType(searched, type);
        }

        // searched can be null only if findAllFiles got null, which a non-null path never
        // produces.
        DebugLogUtil.i("FileLogFinder size=" + searched.size()
                + ", path=" + filePath + ",start=" + beginDateTime + ", end=" + endDateTime + ", type=" + type);
        return searched;
    }

    /**
     * Filter files by begin/end time.
     *
     * @param files the file list
     * @param beginDateTime the begin time
     * @param endDateTime the end time
     * @return the result log files.
     */
    private static List<File> compareFileTime(List<File> files, int beginDateTime, int endDateTime) {
        if (files == null) {
            return null;
        }

        List<File> result = new ArrayList<>();
        for (File file : files) {
            String fileName = file.getName();
            // Names shorter than ten characters carry no time prefix and are skipped.
            if (fileName == null || fileName.length() < 10) {
                continue;
            }

            try {
                // The first ten characters must all be digits and fall within the inclusive range.
                // For example, "2015061012.log" gives 2015061012, which is inside
                // 2015061000..2015061023.
                String dateTime = fileName.substring(0, 10);
                if (TextUtils.isDigitsOnly(dateTime)) {
                    int time = Integer.parseInt(dateTime);
                    if (endDateTime >= time && time >= beginDateTime) {
                        result.add(file);
                    }
                }
            } catch (NumberFormatException e) {
                DebugLogUtil.e("File Log finder failed since of NumberFormatException ", e);
            } catch (Exception e) {
                DebugLogUtil.e("File Log finder failed since of tException ", e);
            }
        }

        return result;
    }

    /**
     * Filter files by specified type.
     *
     * @param files the file list
     * @param type the file type
     * @return the result log files.
     */
    private static List<File> compareFileType(List<File> files, String type) {
        if (files == null) {
            return null;
        }
        if (type == null) {
            return null;
        }

        List<File> result = new ArrayList<>();
        for (File file : files) {
            String fileName = file.getName();
            if (fileName == null) {
                continue;
            }

            // The suffix is matched literally, so "log" also matches "catalog".
            if (fileName.endsWith(type)) {
                result.add(file);
            }
        }

        return result;
    }
}
