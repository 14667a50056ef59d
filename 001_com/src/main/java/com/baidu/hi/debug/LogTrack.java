/*
 * Keeps a named, growing list of timestamped messages, each a LogEntry with epoch milliseconds and
 * text. Entries are appended with the current clock or with a given time. putEntry can instead
 * overwrite the first entry whose message is equal, which refreshes its time. getBeginTime reads
 * the time of entry zero, and each entry formats itself as its local time followed by its message.
 */
package com.baidu.hi.debug;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogTrack {

    /**
     * 属性
     */
    private final String name;

    /**
     * 一些log信息
     */
    public final List<LogEntry> entries = Collections.synchronizedList(new ArrayList<LogEntry>());

    /**
     * 初始化
     *
     * @param name 属性
     */
    public LogTrack(String name) {
        this.name = name;
    }

    /**
     * 向属性的list添加log信息
     *
     * @param message 需要添加的log信息
     */
    public LogTrack addEntry(String message) {
        entries.add(new LogEntry(System.currentTimeMillis(), message));
        return this;
    }

    /**
     * 获取log开始时间
     */
    public long getBeginTime() {
        // Returns 0 while the list is empty. Otherwise it returns the time of entry zero, which is
        // only the earliest when entries were added in clock order; addEntryAt and a replacement
        // by putEntry can break that.
        if (entries.size() > 0) {
            return entries.get(0).time;
        }
        return 0;
    }

    /**
     * 向属性的list在time时间添加log信息
     *
     * @param time 时间
     * @param message 需要添加的log信息
     */
    public LogTrack addEntryAt(long time, String message) {
        entries.add(new LogEntry(time, message));
        return this;
    }

    /**
     * 向属性的list替换log信息
     *
     * @param message 需要添加的log信息
     */
    public LogTrack putEntry(String message, boolean replace) {
        if (replace) {
            int size = entries.size();
            synchronized (entries) {
                for (int i = 0; i < size; i++) {
                    // With replace true, a null message throws NullPointerException here once the
                    // list has any entries.
                    if (message.equals(entries.get(i).message)) {
                        // The entry keeps its position but gets a new time: an equal message at
                        // index 2 stays at index 2.
                        entries.set(i, new LogEntry(System.currentTimeMillis(), message));
                        return this;
                    }
                }
            }
        }
        // Reached when replace is false or no equal message is found, so equal messages pile up in
        // that case.
        entries.add(new LogEntry(System.currentTimeMillis(), message));
        return this;
    }

    public class LogEntry {
        /**
         * 时间
         */
        public final long time;

        /**
         * log信息
         */
        public final String message;

        /**
         * Each entry holds its own ThreadLocal, so toString builds a formatter once per entry and
         * per thread, and threads never share a SimpleDateFormat.
         */
        private final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
            @Override
            protected DateFormat initialValue() {
                return createFormat();
            }

            protected DateFormat createFormat() {
                return new SimpleDateFormat("MM/dd HH:mm:ss.SSS", Locale.getDefault());
            }
        };

        /**
         * 初始化
         *
         * @param time 时间
         * @param message log信息
         */
        LogEntry(long time, String message) {
            this.time = time;
            this.message = message;
        }

        /**
         * 设定输出的格式
         *
         * @return format后的message
         */
        @Override
        public String toString() {
            // A null message gives the time alone, in MM/dd HH:mm:ss.SSS form in the default time
            // zone, with no trailing space.
            return (message != null) ? (dateFormat.get().format(new Date(time)) + " " + message) : (dateFormat.get().format(new Date(time)) + "");
        }
    }
}
