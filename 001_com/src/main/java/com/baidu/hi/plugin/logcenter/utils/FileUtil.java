package com.baidu.hi.plugin.logcenter.utils;

import android.os.Environment;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the log center: the storage root the log folders hang under, reading a log file line
 * by line, deleting an uploaded one.
 */
public class FileUtil {

    /** The external storage root, or null when it is not mounted. */
    public static File getSDRootFile() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /** The file's lines; an empty list when it can't be read. */
    public static List<String> ReadTxtFile(File file) {
        List<String> lines = new ArrayList<>();
        if (file == null || !file.isFile()) {
            return lines;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            DebugLogUtil.e("read log file failed " + file, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DebugLogUtil.e("close log file failed " + file, e);
                }
            }
        }
        return lines;
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }
}
