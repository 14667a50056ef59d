package com.baidu.hi.plugin.logcenter.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.baidu.hi.plugin.logcenter.DebugLogUtil;
import com.baidu.hi.plugin.logcenter.utils.DateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A log written to text files under the external storage: filePath is the folder below the
 * storage root, each file is named by the hour it was opened ("yyyyMMddHH") followed by
 * suffixType, so FileLogFinder can pick files by time and type. Entries below the file log
 * level (2 debug, 4 info, 8 warn, 16 error) are dropped; files older than expiredDays go on clear.
 */
public class FileLog implements ILog {
    private static final String TAG = "FileLog";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final String filePath;
    private final String suffixType;
    private final int expiredDays;
    private final boolean isShortTime;
    private LogConstant.UPLOAD_TYPE uploadType = LogConstant.UPLOAD_TYPE.NORMAL;
    private int fileLogLevel = 16;
    private Context context;
    private String fileName;
    protected final AtomicBoolean initialized = new AtomicBoolean(false);

    public FileLog(String filePath, String suffixType, int expiredDays, boolean isShortTime) {
        this(filePath, suffixType, LogConstant.UPLOAD_TYPE.NORMAL, expiredDays, isShortTime);
    }

    public FileLog(String filePath, String suffixType, LogConstant.UPLOAD_TYPE uploadType, int expiredDays,
                   boolean isShortTime) {
        this.filePath = filePath;
        this.suffixType = suffixType;
        this.uploadType = uploadType;
        this.expiredDays = expiredDays;
        this.isShortTime = isShortTime;
    }

    public FileLog(String filePath, String suffixType, boolean isShortTime) {
        this(filePath, suffixType, LogConstant.UPLOAD_TYPE.NORMAL, 0, isShortTime);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The name of the file being written now, or null before the first open. */
    public String getFileName() {
        return fileName;
    }

    public String getSuffixType() {
        return suffixType;
    }

    public LogConstant.UPLOAD_TYPE getUploadType() {
        return uploadType;
    }

    public void setUploadType(LogConstant.UPLOAD_TYPE uploadType) {
        this.uploadType = uploadType;
    }

    public int getFileLogLevel() {
        return fileLogLevel;
    }

    public void setFileLogLevel(int fileLogLevel) {
        this.fileLogLevel = fileLogLevel;
    }

    private File folder() {
        return new File(Environment.getExternalStorageDirectory(), filePath);
    }

    /** Opens the file of the current hour. */
    public void init() {
        synchronized (this) {
            if (!initialized.get()) {
                open(DateUtil.getNowDateTime());
            }
        }
    }

    /** Writing goes on in the file named by dateTime ("yyyyMMddHH"). */
    public void open(String dateTime) {
        synchronized (this) {
            fileName = dateTime + suffixType;
            initialized.set(true);
        }
    }

    public void close() {
        synchronized (this) {
            initialized.set(false);
        }
    }

    /** Deletes this log's files older than expiredDays (none when expiredDays is not positive). */
    public void clear() {
        if (expiredDays <= 0) {
            return;
        }
        long limit = System.currentTimeMillis() - expiredDays * DAY_MS;
        File[] files = folder().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffixType) && file.lastModified() < limit) {
                file.delete();
            }
        }
    }

    /** Deletes all of this log's files. */
    public void remove() {
        File[] files = folder().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffixType)) {
                file.delete();
            }
        }
    }

    public String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println();
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static int levelOf(String logType) {
        switch (logType) {
            case "V":
                return 1;
            case "D":
                return 2;
            case "I":
                return 4;
            case "W":
                return 8;
            default:
                return 16;
        }
    }

    /** Appends one entry, "[time][type][tag]message", when its level reaches the file log level. */
    protected void write(String logType, String tag, String logMessage, Throwable e) {
        if (levelOf(logType) < fileLogLevel) {
            return;
        }
        if (!initialized.get()) {
            init();
        }
        File folder = folder();
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat(isShortTime ? "HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss.SSS",
                Locale.US).format(new Date());
        synchronized (this) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(new File(folder, fileName), true);
                writer.write("[" + time + "][" + logType + "][" + tag + "]" + logMessage
                        + getStackTraceString(e) + "\n");
            } catch (IOException ex) {
                DebugLogUtil.e("FileLog write failed " + ex);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        Log.w(TAG, "close failed", ex);
                    }
                }
            }
        }
    }

    @Override
    public void v(String tag, String msg) {
        write("V", tag, msg, null);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        write("V", tag, msg, tr);
    }

    @Override
    public void d(String tag, String msg) {
        write("D", tag, msg, null);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        write("D", tag, msg, tr);
    }

    @Override
    public void i(String tag, String msg) {
        write("I", tag, msg, null);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        write("I", tag, msg, tr);
    }

    @Override
    public void w(String tag, String msg) {
        write("W", tag, msg, null);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        write("W", tag, msg, tr);
    }

    @Override
    public void e(String tag, String msg) {
        write("E", tag, msg, null);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        write("E", tag, msg, tr);
    }

    @Override
    public void wtf(String tag, String msg) {
        write("F", tag, msg, null);
    }

    @Override
    public void wtf(String tag, String msg, Throwable tr) {
        write("F", tag, msg, tr);
    }
}
