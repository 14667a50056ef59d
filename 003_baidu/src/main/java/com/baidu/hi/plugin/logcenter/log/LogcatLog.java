/*
 * Writes log messages to Android logcat, filtered by a threshold and an on/off switch. Each public
 * d/i/w/e/v/wtf method checks a precomputed boolean flag and hands a one-character level code to
 * printLog. printLog splits long text into chunks and picks the matching android.util.Log call.
 * The flags are set from the threshold only at construction and in setLogLevel, so the threshold
 * must be changed through setLogLevel.
 */
package com.baidu.hi.plugin.logcenter.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * LOGCAT
 *
 * @hide
 */
public final class LogcatLog implements ILog {
    private int LOGCAT_LOG_LEVEL = Log.VERBOSE;

    // 级别数值与LogCenterLevel一致：2, 4, 8, 16
    private boolean DEBUG = (LOGCAT_LOG_LEVEL <= Log.VERBOSE);

    private boolean INFO = (LOGCAT_LOG_LEVEL <= Log.INFO);

    /**
     * With the default threshold of Log.VERBOSE (2), all four flags start true. With a threshold
     * of 8, DEBUG and INFO are false, so d, v and i print nothing.
     */
    private boolean WARN = (LOGCAT_LOG_LEVEL <= 8);

    private boolean ERROR = (LOGCAT_LOG_LEVEL <= 16);

    private boolean consoleLogOpen = true;

    @Deprecated
    private boolean needFormat = false;

    public LogcatLog(boolean needFormat) {
        this.needFormat = needFormat;
    }

    /**
     * 将大型的字符串分割为字符串列表
     */
    public static List<String> largeStringToList(String str) {
        List<String> pageList = new ArrayList<String>();
        int totalCount = str.length();
        int defaultLength = 2800;
        int startIndex = 0;
        int pageCount = totalCount / defaultLength;
        if (pageCount > 0) {
            for (int index = 0; index < pageCount; index += 1) {
                String sub = str.substring(startIndex, startIndex + defaultLength);
                pageList.add(sub);
                startIndex += defaultLength;
            }
            // 添加剩余
            String remain = str.substring(startIndex, totalCount);
            pageList.add(remain);
        } else {
            pageList.add(str);
        }
        return pageList;
    }

    private void printLog(char level, @NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        // Drops the message silently when console output is off or the tag is null or empty.
        if (!consoleLogOpen || TextUtils.isEmpty(tag)) {
            return;
        }

        if (msg == null) {
            msg = "NULL";
        } else if (msg.length() > 2800) {
            List<String> largeStringToList = largeStringToList(msg);
            for (String nextMsg : largeStringToList) {
                printLog(level, tag, nextMsg, tr);
            }
            return;
        }
        // 'f' goes to Log.wtf, and any character not listed is ignored without output.
        switch (level) {
            case 'd':
                if (tr != null) {
                    Log.d(tag, msg, tr);
                } else {
                    Log.d(tag, msg);
                }
                break;
            case 'i':
                if (tr != null) {
                    Log.i(tag, msg, tr);
                } else {
                    Log.i(tag, msg);
                }
                break;
            case 'w':
                if (tr != null) {
                    Log.w(tag, msg, tr);
                } else {
                    Log.w(tag, msg);
                }
                break;
            case 'e':
                if (tr != null) {
                    Log.e(tag, msg, tr);
                } else {
                    Log.e(tag, msg);
                }
                break;
            case 'v':
                if (tr != null) {
                    Log.v(tag, msg, tr);
                } else {
                    Log.v(tag, msg);
                }
                break;
            case 'f':
                if (tr != null) {
                    Log.wtf(tag, msg, tr);
                } else {
                    Log.wtf(tag, msg);
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            printLog('d', tag, msg, tr);
        }
    }

    @Override
    public void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public void e(String tag, String msg, Throwable tr) {
        if (ERROR) {
            printLog('e', tag, msg, tr);
        }
    }

    public int getLogLevel() {
        return LOGCAT_LOG_LEVEL;
    }

    /**
     * Returns an empty string instead of propagating an exception thrown by
     * Log.getStackTraceString.
     */
    public String getStackTraceString(Throwable th) {
        String ret = "";
        try {
            ret = Log.getStackTraceString(th);
        } catch (Exception ignored) {
        }
        return ret;
    }

    public void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public void i(String tag, String msg, Throwable tr) {
        if (INFO) {
            printLog('i', tag, msg, tr);
        }
    }

    public void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    /**
     * Recomputes all four flags from the new threshold. For example, 16 leaves only ERROR true, so
     * only e and wtf still print.
     */
    public void setLogLevel(int level) {
        LOGCAT_LOG_LEVEL = level;
        DEBUG = (LOGCAT_LOG_LEVEL <= Log.VERBOSE);
        INFO = (LOGCAT_LOG_LEVEL <= Log.INFO);
        WARN = (LOGCAT_LOG_LEVEL <= 8);
        ERROR = (LOGCAT_LOG_LEVEL <= 16);
    }

    public void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public void v(String tag, String msg, Throwable tr) {
        // Verbose output shares the DEBUG flag, so it turns on and off with d.
        if (DEBUG) {
            printLog('v', tag, msg, tr);
        }
    }

    @Override
    public void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public void w(String tag, String msg, Throwable tr) {
        if (WARN) {
            printLog('w', tag, msg, tr);
        }
    }

    public void wtf(String tag, String msg) {
        wtf(tag, msg, null);
    }

    public void wtf(String tag, String msg, Throwable tr) {
        // wtf is gated by the ERROR flag, the same flag as e.
        if (ERROR) {
            printLog('f', tag, msg, tr);
        }
    }
}
